/*
 * Registers a new account. One OkHttpClient with a CaptchaCookieJar serves the captcha image,
 * through Glide, and the two JSON posts, so the server can link them. Tapping the SMS button
 * checks phone and captcha, records the phone, and posts sendsms on a worker thread. Tapping
 * register checks the code, the phone and the password, then posts Register. Both replies return
 * through messageHandler on the main thread, which closes the dialog and reads the result field.
 * sendsms must succeed for the same phone before register passes its checks.
 */
package com.zz2020.ztbclient.activity;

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

/**
 * Register flow, opened from account login: the user loads an image captcha, requests an SMS code
 * with it (Type 1), then registers with phone, password and that code. The captcha, sendsms and
 * Register share one client and its cookie jar; replies come back through messageHandler. On
 * success the screen closes, back to login.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by the Glide captcha loader and postJson. Its cookie jar carries the captcha session
     * into sendsms and Register.
     */
    private OkHttpClient httpClient;

    private EditText phoneEdit;
    private EditText smsCodeEdit;
    private ImageView captchaImage;
    private EditText captchaEdit;
    private Button registerButton;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;
    private TextView getSmsButton;
    private TextView titleView;

    // phone number the last SMS code was requested for
    private String smsPhone;
    /**
     * These fields hold the values read at the last button tap, and the worker thread's requests
     * use them.
     */
    private String phone;
    private String smsCode;
    private String password;
    private String passwordConfirm;
    private String captcha;

    /**
     * what 1 carries the sendsms reply and what 2 the Register reply.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed first, so it closes whether the reply is good, bad or
            // missing.
            DialogHelper.dismiss();
            // data is null when postInBackground got no reply. The JSONObject constructor then
            // throws, and the catch shows the default error.
            String data = (String) msg.obj;
            switch (msg.what) {
                case 1 :
                    Logger.e("xxx","sendSms ret:" + data);
                    try {
                        JSONObject retJob = new JSONObject(data);
                        // getString throws when result is missing, which also ends in the catch.
                        String result = retJob.getString("result");
                        if(!result.equals("0")){
                            String message = retJob.getString("message");
                            Toast.makeText(RegisterActivity.this,message,Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(RegisterActivity.this,"短信发送成功",Toast.LENGTH_SHORT).show();
                            // The countdown starts on the SMS button only after the server accepts
                            // the send, given 60 000 ms in steps of 1 000 ms.
                            SendCodeTimer timer = new SendCodeTimer(getSmsButton,60 * 1000, 1000);
                            timer.start();
                        }
                    } catch (Exception e) {
                        Toast.makeText(RegisterActivity.this,getString(R.string.default_err),Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                case 2 :
                    Logger.e("xxx","register ret:" + data);
                    try {
                        JSONObject retJob = new JSONObject(data);
                        String result = retJob.getString("result");
                        if(!result.equals("0")){
                            String message = retJob.getString("message");
                            Toast.makeText(RegisterActivity.this,message,Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(RegisterActivity.this,getString(R.string.register_success),Toast.LENGTH_SHORT).show();
                            // Closing returns to the login screen that opened this one. The user
                            // is not logged in here.
                            finish();
                        }
                    } catch (Exception e) {
                        Toast.makeText(RegisterActivity.this,getString(R.string.default_err),Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Registering here lets logout close this screen.
        ZZApplication.getInstance().addActivity(this);

        // Built before initViews, which loads the first captcha through this client's cookie jar.
        httpClient = new OkHttpClient.Builder().cookieJar(new CaptchaCookieJar()).build();
        // After this, Glide loads URLs through httpClient, so the captcha response's cookies land
        // in the same jar that the posts read.
        Glide.get(this).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(httpClient));
        initViews();
        // Unlike the other screens, this call comes after the views are set up, but it only
        // touches the action bar.
        setHeadVisibility(View.GONE);
        bindListeners();
    }

    private void initViews() {
        getSmsButton = (TextView) findViewById(R.id.btn_getsms);
        titleView = (TextView) findViewById(R.id.tv_base_title);
        titleView.setText(R.string.register);
        ImageView backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        captchaImage = (ImageView) findViewById(R.id.vc_code);
        captchaEdit = (EditText) findViewById(R.id.et_code);
        captchaImage.setOnClickListener(this);
        // The random digits change the URL on each load, so Glide fetches a new image instead of a
        // cached one.
        String url = "https://api.service.example/api/captcha?" + StringUtils.randomNonZeroDigits(5);
        Glide.with(this).load(url).into(captchaImage);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        smsCodeEdit = (EditText) findViewById(R.id.et_sms);
        registerButton = (Button) findViewById(R.id.btn_register);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordConfirmEdit = (EditText) findViewById(R.id.et_password_comfirm);
    }

    private void bindListeners() {
        registerButton.setOnClickListener(this);
        getSmsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getsms:
                // captcha is stored here and used again later as the Auth value of the
                // registration post.
                phone = phoneEdit.getText().toString().trim();
                captcha = captchaEdit.getText().toString().trim();
                // The checks run in order (empty phone, empty captcha, invalid phone), and only
                // the first failure is shown.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this,getString(R.string.please_input_phone), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(captcha)) {
                    Toast.makeText(this,getString(R.string.imgcode_limit), Toast.LENGTH_SHORT).show();
                } else if (!PhoneValidator.isValidPhone(phone)){
                    Toast.makeText(this,getString(R.string.please_input_phone_limit_pwd),Toast.LENGTH_SHORT).show();
                } else {
                    // Recorded before the post and kept even if the send fails, so the register
                    // check below compares against the phone last submitted.
                    smsPhone = phone;
                    DialogHelper.showCancelable(this,getString(R.string.text_load),false);
                    sendSms(phone,captcha,"1","1");
                }
                break;
            case R.id.btn_register:
                phone = phoneEdit.getText().toString().trim();
                smsCode = smsCodeEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                passwordConfirm = passwordConfirmEdit.getText().toString().trim();

                // The checks run in order: SMS code, phone unchanged, password present,
                // confirmation present, both equal, letters and digits, then length 8 to 16.
                if (TextUtils.isEmpty(smsCode)) {
                    Toast.makeText(this,getString(R.string.sms_limit), Toast.LENGTH_SHORT).show();
                } else if(smsPhone == null || !smsPhone.equals(phone)){
                    smsCodeEdit.setText("");
                    Toast.makeText(this,getString(R.string.check_failure_when_change_phone), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this,getString(R.string.password_limit), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(passwordConfirm)) {
                    Toast.makeText(this,getString(R.string.password_again_limit), Toast.LENGTH_SHORT).show();
                } else if (!password.equals(passwordConfirm)){
                    Toast.makeText(this,getString(R.string.double_password_limit), Toast.LENGTH_SHORT).show();
                } else if(!StringUtils.containsLetterAndDigit(password)){
                    Toast.makeText(this,getString(R.string.pay_password_set_failure_tips), Toast.LENGTH_SHORT).show();
                } else if (password.length() < 8 || password.length() > 16) {
                    Toast.makeText(this,getString(R.string.pay_password_set_failure_tips), Toast.LENGTH_SHORT).show();
                } else {
                    // The captcha passed on is the one read at the last SMS tap, not the current
                    // text in the captcha field.
                    DialogHelper.showCancelable(this,getString(R.string.text_load),false);
                    // The captcha text is sent as the Auth field.
                    register(phone,password,smsCode,captcha);
                }
                break;
            case R.id.vc_code:
                // Tapping the image loads a fresh captcha through the same client, with new random
                // digits.
                String url = "https://api.service.example/api/captcha?" + StringUtils.randomNonZeroDigits(5);
                Glide.with(this).load(url).into(captchaImage);
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * type and actionType arrive as strings and go out as JSON integers. A non-numeric value
     * throws in parseInt, so nothing is posted.
     */
    private void sendSms(String phone, String captcha, String type, String actionType){
        JSONObject jo = new JSONObject();
        try {
            jo.put("Phone",phone);
            jo.put("Code",captcha);
            jo.put("Type",Integer.parseInt(type));
            jo.put("ActType", Integer.parseInt(actionType));
            Logger.e("xxx","sendSms input:" + jo.toString());
            // The reply is delivered to messageHandler with what 1.
            postInBackground("https://api.service.example/api//comm/sendsms", jo.toString(), 1);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Builds the Register body from the four values and posts it with what 2.
     */
    private void register(String phone, String password, String code, String auth){
        JSONObject jo = new JSONObject();
        try {
            jo.put("Phone",phone);
            jo.put("Password",password);
            jo.put("SmsCode",code);
            jo.put("Auth",auth);
            // Only a label is logged here, since the body holds the password.
            Logger.e("xxx","register input");
            postInBackground("https://api.service.example/api//member/Register", jo.toString(), 2);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Posts the JSON string off the main thread and hands the answer to messageHandler as what.
     */
    private void postInBackground(final String url, final String json, final int what) {
        // A new thread runs each post, because postJson blocks until the server answers and
        // Android forbids network calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    msg.what = what;
                    // Reads the whole response body as a string before handing it to the main
                    // thread.
                    msg.obj = postJson(url, json).body().string();
                    messageHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // No reply: the handler closes the dialog and shows the default error.
                    messageHandler.sendEmptyMessage(what);
                }
            }
        }).start();
    }

    /**
     * Posts the JSON string to the url through the captcha client and returns the response.
     */
    public Response postJson(String url, String json) throws IOException {
        // Runs the call synchronously. Here it is called only from postInBackground's worker
        // thread.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // Going through httpClient sends the captcha session cookies stored by the jar.
        return httpClient.newCall(request).execute();
    }
}
