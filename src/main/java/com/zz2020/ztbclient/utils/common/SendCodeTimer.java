/*
 * A CountDownTimer that disables a TextView and shows the remaining whole seconds on each tick, so
 * 59999 ms shows "59s". When the countdown ends it shows the retry text and re-enables the view.
 */
package com.zz2020.ztbclient.utils.common;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 *
 * 发送验证码按钮计时器
 */

public class SendCodeTimer extends CountDownTimer {

    private TextView textView;

    public SendCodeTimer(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        textView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setText("重新获取");
        textView.setClickable(true);
    }
}
