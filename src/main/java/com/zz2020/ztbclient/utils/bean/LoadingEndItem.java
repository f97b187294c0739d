package com.zz2020.ztbclient.utils.bean;

/**
 * LoadingEndItem
 * item_loading_end
 */
public class LoadingEndItem {

}
