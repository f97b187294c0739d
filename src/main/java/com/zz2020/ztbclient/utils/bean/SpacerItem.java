/*
 * Empty marker type that SpacerViewBinder or Spacer10ViewBinder draws as a spacer row.
 */
package com.zz2020.ztbclient.utils.bean;

public class SpacerItem {
    //无需数据
}
