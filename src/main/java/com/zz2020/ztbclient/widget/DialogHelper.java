/*
 * Keeps at most one LoadingDialog in a static field and offers static calls to show it, change its
 * text, dismiss it and ask whether it is showing. A show call reuses the held dialog when it
 * belongs to the same Context, and otherwise dismisses it and builds a new one for the new
 * Context. Message updates and isShowing act only on a dialog that is currently showing.
 */
package com.zz2020.ztbclient.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

/**
 * 加载中 Dialog 统一管理辅助类
 * <p/>
 * 全局同时存在一个实例
 *
 */
public class DialogHelper {

    /**
     * Shared by all static methods; null until the first show, and set back to null only when
     * dismiss closes a showing dialog without an exception.
     */
    private static LoadingDialog loadingDialog = null;

    /**
     * @param ctx the context of Activity
     */
    public static LoadingDialog show(Context ctx, String msg) {

        return showWithOptions(ctx, null, msg,true, null);
    }

    public static LoadingDialog showCancelable(Context ctx,String msg,boolean cancelable) {

        return showWithOptions(ctx,null,msg,cancelable ,null);
    }

    @Deprecated
    public static LoadingDialog showWithOptions(Context ctx, String title, String msg, boolean cancelAble,
                                            DialogInterface.OnCancelListener cancelListener) {

        // A reused dialog does not take msg, because only a newly built LoadingDialog is given the
        // message; call refreshMessage to change the text of a reused one.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(ctx, msg);
        }
        // 避免出现 window leak
        else if (loadingDialog.getContext() != ctx) {
            Log.e("dialog", "there is a leaked window here,orign context: " + loadingDialog.getContext() + " now: " + ctx);

            dismiss();

            loadingDialog = new LoadingDialog(ctx, msg);
        }

        // Cancel settings are applied on every call, so a reused dialog gets the latest values and
        // a null listener replaces any earlier one.
        loadingDialog.setCancelable(cancelAble);
        loadingDialog.setOnCancelListener(cancelListener);

        loadingDialog.show();
        return loadingDialog;
    }

    public static void dismiss() {
        if (loadingDialog == null)
            return;
        // A dialog that exists but is not showing stays in the field, and the next show reuses it
        // if its Context matches.
        if (loadingDialog.isShowing()) {
            try{
                loadingDialog.dismiss();
                loadingDialog = null;
            }catch (Exception e) {

            }
        }
    }

    /**
     * This only stores the text through setMessage, which leaves the visible TextView alone;
     * refreshMessage below updates the view at once. Both ignore null or empty text.
     */
    public static void updateMessage(String msg) {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            return;
        }

        if (!TextUtils.isEmpty(msg)) {
            loadingDialog.setMessage(msg);
        }
    }


    public static void refreshMessage(String msg) {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            return;
        }

        if (!TextUtils.isEmpty(msg)) {
            loadingDialog.setMessageAndRefresh(msg);
        }
    }

    public static boolean isShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }
}
