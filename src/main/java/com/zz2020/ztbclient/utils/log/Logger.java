/*
 * Writes error messages to the Android log.
 */
package com.zz2020.ztbclient.utils.log;

import android.util.Log;

/**
 * The app's log output.
 */
public class Logger {

    public static void e(String tag, String msg) {
        // A null message is logged as the text "null".
        Log.e(tag, String.valueOf(msg));
    }
}
