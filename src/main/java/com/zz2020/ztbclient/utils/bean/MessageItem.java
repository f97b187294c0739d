/*
 * Data for one message row: MessageViewBinder shows the title and time, and passes the id as the
 * msgId extra when the row is tapped.
 */
package com.zz2020.ztbclient.utils.bean;

public class MessageItem {
    public String id;
    public String title;
    public String time;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
