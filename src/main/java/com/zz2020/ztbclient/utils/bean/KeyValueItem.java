/*
 * Mutable key, value and remark strings with plain accessors. The fields are package-private, so
 * other classes in this package can also read or set them directly.
 */
package com.zz2020.ztbclient.utils.bean;

public class KeyValueItem {
    String key;
    String value;
    String remark;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
