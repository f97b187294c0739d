/*
 * Shows an input dialog pre-filled with the given WeChat ID, and on OK either rejects an empty
 * entry with a toast or dismisses itself and hands the trimmed text to the registered
 * OnInputConfirmListener. The listener is read directly in onClick, so setListener must be called
 * before the user can press OK.
 */
package com.zz2020.ztbclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zz2020.ztbclient.R;

/**
 * 绑定微信号输入框
 */
public class BindWeixinDialog extends Dialog implements View.OnClickListener {

    private Context context;

    public Button okButton;

    private EditText inputView;
    
    private OnInputConfirmListener listener;

    public BindWeixinDialog(Context context,String weixin) {
        super(context, R.style.InputDialog);
        this.setContentView(R.layout.activity_bind_weixin_dialog);
        this.context = context;

        this.setCanceledOnTouchOutside(true);

        okButton = (Button) this.findViewById(R.id.tv_ok);
        inputView = (EditText) this.findViewById(R.id.et_weixin);
        // A null or empty ID leaves the field blank, and the user then has to type one before OK
        // will pass the check.
        inputView.setText(weixin);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_ok) {
            // Trimming makes input of only spaces count as empty, so "  " becomes "" and shows the
            // toast instead of calling the listener.
            String weixinNo=inputView.getText().toString().trim();
            if (TextUtils.isEmpty(weixinNo)) {
                Toast.makeText(context, "请输入正确的微信号", Toast.LENGTH_SHORT).show();
            }
            else {
                this.dismiss();
                listener.onInput(weixinNo);
            }
        }
    }

    public interface OnInputConfirmListener {
        void onInput(String weixinNo);
    }
    
    public OnInputConfirmListener getListener() {
        return listener;
    }
    
    public void setListener(OnInputConfirmListener listener) {
        this.listener = listener;
    }
}
