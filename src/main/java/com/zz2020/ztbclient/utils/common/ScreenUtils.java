/*
 * Caches the screen width in pixels and converts dp to pixels.
 */
package com.zz2020.ztbclient.utils.common;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen size helpers; init(context) reads the screen width.
 */
public class ScreenUtils {

    /**
     * 0 until init is called.
     */
    private static int width;

    public static void init(Context context) {
        width = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWidth() {
        return width;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; 10dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
