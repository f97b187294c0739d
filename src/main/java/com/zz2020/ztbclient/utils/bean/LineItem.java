/*
 * Empty marker type that LineViewBinder renders as an item_line row.
 */
package com.zz2020.ztbclient.utils.bean;

public class LineItem {
    //无需数据
}
