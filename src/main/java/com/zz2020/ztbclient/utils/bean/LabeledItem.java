/*
 * Mutable holder of five public String fields (code, type, label, value and unit), each paired
 * with a getter and setter that store or return it unchanged. Because the fields are public,
 * callers can skip the accessors, and both routes see the same value.
 */
package com.zz2020.ztbclient.utils.bean;

public class LabeledItem {
    public String code;
    public String type;
    public String label;
    public String value;
    public String unit;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
