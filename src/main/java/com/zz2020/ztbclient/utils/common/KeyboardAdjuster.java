/*
 * Keeps a view's height equal to the bottom of the window's visible area. When the soft keyboard
 * shrinks that area, the view shrinks with it and its inputs stay visible. attach registers a
 * global-layout listener. On each layout pass it compares the visible bottom with the last applied
 * value, and only when they differ does it set the layout height and request layout. Comparing
 * first avoids requesting layout again on every pass.
 */
package com.zz2020.ztbclient.utils.common;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 解决键盘弹出会遮盖输入框的问题
 */
public class KeyboardAdjuster {
    private View view;
    private int previousBottom;
    private ViewGroup.LayoutParams layoutParams;

    public static void attach(View view) {
        new KeyboardAdjuster(view);
    }

    private KeyboardAdjuster(View view) {
        if (null != view) {
            this.view = view;
            this.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    adjustHeight();
                }
            });
            layoutParams = this.view.getLayoutParams();
        }
    }

    private void adjustHeight() {
        int currentBottom = getVisibleBottom();
        if (currentBottom != previousBottom) {
            layoutParams.height = currentBottom;
            view.requestLayout();
            previousBottom = currentBottom;
        }
    }

    private int getVisibleBottom() {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return rect.bottom;
    }
}
