package com.zz2020.ztbclient.utils.bean;

/**
 * LoadingItem
 * item_loading
 */
public class LoadingItem {
    //无需数据
}
