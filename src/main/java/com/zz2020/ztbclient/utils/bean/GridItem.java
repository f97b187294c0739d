/*
 * Plain data holder for one grid cell, with each field public and also reachable through a getter
 * and setter.
 */
package com.zz2020.ztbclient.utils.bean;

public class GridItem {
    public String code;
    public String state;
    /**
     * GridViewBinder hands imageUrl to Glide and shows title in the cell's text view; code, extra,
     * tag and subtitle are not read by that binder.
     */
    public String imageUrl;
    public String title;
    public String extra;
    public String tag;
    public String subtitle;

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
