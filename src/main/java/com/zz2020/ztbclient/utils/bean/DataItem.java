/*
 * Plain holder for one data row: nine public String fields, each with a getter and setter that
 * read or write it without any check. Every value is kept as text, count and amount included, so
 * callers that need numbers must parse them themselves.
 */
package com.zz2020.ztbclient.utils.bean;

public class DataItem {
    public String title;
    public String logo;
    public String orderId;
    public String subtitle;
    public String remark;
    /**
     * DataAdapter shows this value exactly as stored, without parsing it.
     */
    public String count;
    /**
     * Kept as text. DataAdapter passes it to Double.parseDouble, so it must hold a number when the
     * item is bound there.
     */
    public String amount;
    public String name;
    public String status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
