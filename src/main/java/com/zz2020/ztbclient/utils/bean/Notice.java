/*
 * Plain data holder for a notice with an id, a title and a content body, each a public field also
 * reached through a getter and setter.
 */
package com.zz2020.ztbclient.utils.bean;

public class Notice {
    public String id;
    public String title;
    public String content;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
