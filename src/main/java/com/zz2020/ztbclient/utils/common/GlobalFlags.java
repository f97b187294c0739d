/*
 * Static, app-wide flags and string values shared between components. The two strings start as
 * "0".
 */
package com.zz2020.ztbclient.utils.common;

/**
 *
 * 全局标志消息
 */
public class GlobalFlags {
    public static boolean featureOne;
    public static boolean featureTwo;
    public static boolean featureThree;

    //共享消息传递数据
    public static String valueOne = "0";
    public static String valueTwo = "0";
}
