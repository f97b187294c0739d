/*
 * Holds the heading text that MessageTitleViewBinder shows in an item_msg_title row.
 */
package com.zz2020.ztbclient.utils.bean;

public class MessageTitleItem {
    public String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
