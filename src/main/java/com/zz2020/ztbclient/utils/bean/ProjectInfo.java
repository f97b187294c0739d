/*
 * Data for one project row: ProjectViewBinder shows its title, image and state, and hands the
 * whole object to its click listener along with the id.
 */
package com.zz2020.ztbclient.utils.bean;

public class ProjectInfo {
    public String id;
    public String title;
    public String imageUrl;
    /**
     * description and link are not displayed by ProjectViewBinder; a listener reaches them through
     * the object it receives.
     */
    public String description;
    public String link;
    /**
     * ProjectViewBinder treats a state of "1" as active and any other non-null value as expired.
     */
    public String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
