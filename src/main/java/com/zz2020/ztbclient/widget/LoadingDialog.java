/*
 * Builds a full-screen dialog from a chosen layout, with an optional message. The message can be
 * set before the view exists and is copied into the TextView once onCreate inflates the layout.
 * After that, setMessageAndRefresh updates the view at once, while setMessage only stores the
 * text.
 */
package com.zz2020.ztbclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zz2020.ztbclient.R;

/**
 * 简单的提示框
 *
 */
public class LoadingDialog extends Dialog {
    private String message;
    private int layoutId;
    private TextView messageView;
    
    /**
     * Width and height are set to MATCH_PARENT on the window here, before onCreate sets the
     * content view.
     */
    public LoadingDialog(Context context , int themeResId, int layoutId){
        super(context, themeResId);
        
        // 设置对话框大小为屏幕大小
        android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes(); 
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        
        this.layoutId = layoutId;
    }
    
    public LoadingDialog(Context context, int layoutId, String message) {
        this(context,R.style.easy_dialog_style,layoutId);
        setMessage(message);
    }

    public LoadingDialog(Context context, String message) {
        this(context,R.style.easy_dialog_style,R.layout.easy_progress_dialog);
        setMessage(message);
    }

    /**
     * No message is set, so refreshMessageView leaves the message view with the visibility its
     * layout gives it.
     */
    public LoadingDialog(Context context) {
        this(context,R.style.easy_dialog_style,R.layout.easy_progress_dialog);
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
    public void setMessageAndRefresh(String message) {
        this.message = message;
        refreshMessageView();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated here, not in the constructor, and the text appears only if
        // layoutId contains easy_progress_dialog_message; otherwise messageView is null and
        // refreshes do nothing.
        setContentView(layoutId);
        messageView = (TextView) findViewById(R.id.easy_progress_dialog_message);
        refreshMessageView();
    }
    
    private void refreshMessageView(){
        // Before onCreate messageView is still null, so an early refresh is skipped and onCreate
        // applies the stored text later. Empty text never hides a view that is already visible.
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }
}
