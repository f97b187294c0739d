/*
 * Lets a user who forgot the password reset it with an SMS code. The user loads a captcha image,
 * requests an SMS code with phone and captcha, then submits the code with a new password. Each
 * request runs on its own background thread and posts its JSON reply to messageHandler, which
 * shows the result on the UI thread. One OkHttpClient with a CaptchaCookieJar serves both Glide's
 * captcha loads and the POSTs, so cookies set while fetching the captcha go along with the later
 * requests. The phone saved in smsPhone when the SMS is requested must equal the phone at submit
 * time, and a broadcast can close the page.
 */
package com.zz2020.ztbclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.utils.common.CaptchaCookieJar;
import com.zz2020.ztbclient.utils.common.PhoneValidator;
import com.zz2020.ztbclient.utils.common.SendCodeTimer;
import com.zz2020.ztbclient.utils.common.StringUtils;
import com.zz2020.ztbclient.widget.DialogHelper;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class PasswordForgetSmsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate and used by Glide (through OkHttpUrlLoader), postJson and get, so every
     * request made from this page passes through the same cookie jar.
     */
    private OkHttpClient httpClient;

    private EditText phoneEdit;
    private EditText smsCodeEdit;
    private ImageView captchaImage;
    private EditText captchaEdit;
    private Button nextButton;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;
    private TextView getSmsButton;
    private TextView titleView;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private PasswordForgetSmsActivity.CloseReceiver closeReceiver;

    // phone number the last SMS code was requested for
    private String smsPhone;
    private String phone;
    private String smsCode;
    private String password;
    private String passwordConfirm;
    /**
     * phone and captcha are overwritten on every Get SMS click, before validation. resetPassword
     * sends this captcha as Auth, so it holds what the captcha box held at the last such click and
     * is not read again on submit.
     */
    private String captcha;

    /**
     * Built during construction on the main thread, so handleMessage runs on the UI thread. what 1
     * carries the sendsms reply and what 2 the reset reply. The loading dialog is dismissed first
     * for either, and a message without a reply (the request failed) shows the default error.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            DialogHelper.dismiss();
            String data = (String) msg.obj;
            switch (msg.what) {
                case 1 :
                    Logger.e("xxx","sendSms ret:" + data);
                    try {
                        JSONObject retJob = new JSONObject(data);
                        String result = retJob.getString("result");
                        // org.json's getString turns a numeric value into its text, so both 0 and
                        // "0" count as success. Any other value shows the server's message field,
                        // and if that field is missing, getString throws and the default error is
                        // shown instead.
                        if(!result.equals("0")){
                            String message = retJob.getString("message");
                            Toast.makeText(PasswordForgetSmsActivity.this,message,Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(PasswordForgetSmsActivity.this,"短信发送成功",Toast.LENGTH_SHORT).show();
                            // Given the Get SMS view, a total of 60 * 1000 = 60000 ms and a 1000
                            // ms step. It starts only after the server reports success, not when
                            // the request is sent.
                            SendCodeTimer timer = new SendCodeTimer(getSmsButton,60 * 1000, 1000);
                            timer.start();
                        }
                    } catch (Exception e) {
                        Toast.makeText(PasswordForgetSmsActivity.this,getString(R.string.default_err),Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    break;
                case 2 :
                    try {
                        JSONObject retJob = new JSONObject(data);
                        String result = retJob.getString("result");
                        if(!result.equals("0")){
                            String message = retJob.getString("message");
                            Toast.makeText(PasswordForgetSmsActivity.this,message,Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(PasswordForgetSmsActivity.this,getString(R.string.password_reset_success),Toast.LENGTH_SHORT).show();
                            // On success the page closes. On any failure it stays open so the user
                            // can correct the input and try again.
                            finish();
                        }
                    } catch (Exception e) {
                        Toast.makeText(PasswordForgetSmsActivity.this,getString(R.string.default_err),Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    public static void start(Context context) {
        Intent starter = new Intent(context, PasswordForgetSmsActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought forward, and
        // any activities above it are cleared, instead of a second instance being created.
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xbc_password_forget_sms);
        ZZApplication.getInstance().addActivity(this);

        httpClient = new OkHttpClient.Builder().cookieJar(new CaptchaCookieJar()).build();
        // This registration must come before initViews. Otherwise the first captcha would be
        // fetched through Glide's default loader rather than this client, and its cookies would
        // not reach the cookie jar.
        Glide.get(this).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(httpClient));
        initViews();
        setHeadVisibility(View.GONE);
        bindListeners();
        registerCloseReceiver();
        findViewById(R.id.iv_left).setVisibility(View.VISIBLE);
    }
    public void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zz2020.ztbclient.BROADCAST_PASSWORD_CLOSE_PAGE");
        closeReceiver = new CloseReceiver();
        registerReceiver(closeReceiver, filter);
    }
    private void initViews() {
        getSmsButton = (TextView) findViewById(R.id.btn_getsms);
        titleView = (TextView) findViewById(R.id.tv_base_title);
        titleView.setText(R.string.password_forget);
        captchaImage = (ImageView) findViewById(R.id.vc_code);
        captchaEdit = (EditText) findViewById(R.id.et_code);
        captchaImage.setOnClickListener(this);
        // The query from StringUtils.randomNonZeroDigits(5) changes the URL for each load. Glide
        // caches by URL, so it fetches a new image instead of showing the cached one.
        String url = "https://api.service.example/api/captcha?" + StringUtils.randomNonZeroDigits(5);
        Glide.with(this).load(url).into(captchaImage);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        smsCodeEdit = (EditText) findViewById(R.id.et_sms);
        nextButton = (Button) findViewById(R.id.btn_next);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordConfirmEdit = (EditText) findViewById(R.id.et_password_comfirm);
    }

    private void bindListeners() {
        nextButton.setOnClickListener(this);
        getSmsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getsms:
                phone = phoneEdit.getText().toString().trim();
                captcha = captchaEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this,getString(R.string.please_input_phone), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(captcha)) {
                    Toast.makeText(this,getString(R.string.imgcode_limit), Toast.LENGTH_SHORT).show();
                }   else if (!PhoneValidator.isValidPhone(phone)){
                    Toast.makeText(this,getString(R.string.please_input_phone_limit_pwd),Toast.LENGTH_SHORT).show();
                }else {
                    // Saved only after all three checks pass, just before the request. btn_next
                    // later compares it with the phone then in the box.
                    smsPhone = phone;
                    DialogHelper.showCancelable(this,getString(R.string.text_load),false);
                    // Type 2 and ActType 1 are passed as strings and parsed to ints inside
                    // sendSms.
                    sendSms(phone,captcha,"2","1");
                }
                break;
            case R.id.btn_next:
                phone = phoneEdit.getText().toString().trim();
                smsCode = smsCodeEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                passwordConfirm = passwordConfirmEdit.getText().toString().trim();

                if (TextUtils.isEmpty(smsCode)) {
                    Toast.makeText(this,getString(R.string.sms_limit), Toast.LENGTH_SHORT).show();
                }else if(smsPhone == null || !smsPhone.equals(phone)){
                    smsCodeEdit.setText("");
                    Toast.makeText(this,getString(R.string.check_failure_when_change_phone), Toast.LENGTH_SHORT).show();
                }
                else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this,getString(R.string.password_limit), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(passwordConfirm)) {
                    Toast.makeText(this,getString(R.string.password_again_limit), Toast.LENGTH_SHORT).show();
                } else if (!password.equals(passwordConfirm)){
                    Toast.makeText(this,getString(R.string.double_password_limit), Toast.LENGTH_SHORT).show();
                }else if(!StringUtils.containsLetterAndDigit(password)){
                    Toast.makeText(this,getString(R.string.pay_password_set_failure_tips), Toast.LENGTH_SHORT).show();
                }else if (password.length() < 8) {
                    Toast.makeText(this,getString(R.string.pay_password_set_failure_tips), Toast.LENGTH_SHORT).show();
                }else if(password.length() > 16){
                    Toast.makeText(this,getString(R.string.pay_password_set_failure_tips), Toast.LENGTH_SHORT).show();
                }
                else {
                    DialogHelper.showCancelable(this,getString(R.string.text_load),false);
                    resetPassword(phone,password,smsCode,captcha);
                }
                break;
            case R.id.vc_code:
                // Tapping the image reloads it with a new query, the same way initViews loads the
                // first one.
                String url = "https://api.service.example/api/captcha?" + StringUtils.randomNonZeroDigits(5);

                Glide.with(this).load(url).into(captchaImage);
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }


    private void sendSms(String phone, String captcha, String type, String actionType){
        JSONObject jo = new JSONObject();
        try {
            jo.put("Phone",phone);
            jo.put("Code",captcha);
            // parseInt throws on non-numeric text. That, like any JSONException from put, falls to
            // the outer catch, which only logs, so no request thread is started.
            jo.put("Type",Integer.parseInt(type));
            jo.put("ActType", Integer.parseInt(actionType));
            Logger.e("xxx","sendSms input:" + jo.toString());
            String jsonString = jo.toString();
            // The blocking call runs off the main thread because Android forbids network I/O
            // there. Its result reaches the UI only through messageHandler with what 1.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ResponseBody responseBody = postJson("https://api.service.example/api//comm/sendsms", jsonString).body();
                        // string() reads the whole body into memory and closes it.
                        String ret = responseBody.string();
                        Logger.e("xxx","sendSms out:" + ret);
                        Message msg = new Message();
                        msg.what =  1;
                        msg.obj = ret;
                        messageHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // No reply: the handler closes the dialog and shows the default error.
                        messageHandler.sendEmptyMessage(1);
                    }
                }
            }).start();

        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    private void resetPassword(String phone, String password, String code,String auth){

        JSONObject jo = new JSONObject();
        try {
            jo.put("Phone",phone);
            jo.put("Password",password);
            jo.put("SmsCode",code);
            // Auth carries the captcha text saved at the last Get SMS click.
            jo.put("Auth",auth);
            Logger.e("xxx","resetPassword input");
            String jsonString = jo.toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Same pattern as sendSms, but the reply goes to messageHandler with what
                        // 2.
                        ResponseBody responseBody = postJson("https://api.service.example/api//member/ResetPassword", jsonString).body();
                        String ret = responseBody.string();
                        Logger.e("xxx","resetPassword out:" + ret);
                        Message msg = new Message();
                        msg.what =  2;
                        msg.obj = ret;
                        messageHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // No reply: the handler closes the dialog and shows the default error.
                        messageHandler.sendEmptyMessage(2);
                    }
                }
            }).start();

        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    /**
     * Posts the JSON string to the url and returns the response.
     */
    public Response postJson(String url, String json) throws IOException {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // execute() blocks until the response arrives, so callers must be on a background thread.
        // A transport failure throws IOException, while an HTTP error status still returns a
        // Response whose body is then parsed as JSON.
        return httpClient.newCall(request).execute();
    }

    /**
     * Synchronous GET through the same cookie-bearing client, with the same threading rule as
     * postJson.
     */
    public Response get(String url) throws IOException {

        Request request = new Request.Builder()
                .url(url)
                .build();
        return  httpClient.newCall(request).execute();
    }

    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the action with the one registered in registerCloseReceiver. On a match,
            // the page closes from outside without any user action.
            if (intent.getAction().equals("com.zz2020.ztbclient.BROADCAST_PASSWORD_CLOSE_PAGE")) {
                finish();
            }
        }
    }
}
