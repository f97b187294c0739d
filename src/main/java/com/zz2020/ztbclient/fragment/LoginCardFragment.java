/*
 * Handles login with an SMS code. The user loads an image captcha, requests an SMS code for a
 * phone number, then logs in with the phone, SMS code and captcha. Both network calls post JSON
 * through a private OkHttpClient that uses a CaptchaCookieJar. Glide is set to load through that
 * same client, so the captcha fetch and the later posts share one cookie jar. Each call runs on a
 * new thread and sends its raw body to the main-thread handler, with what 1 for the SMS send and 2
 * for the login. After login, two cookies from the response are copied into HttpHelper's cookie
 * store for the MemberApi host.
 */
package com.zz2020.ztbclient.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.activity.MainTabActivity;
import com.zz2020.ztbclient.utils.api.MemberApi;
import com.zz2020.ztbclient.utils.api.http.HttpHelper;
import com.zz2020.ztbclient.utils.common.CaptchaCookieJar;
import com.zz2020.ztbclient.utils.common.ContextHelper;
import com.zz2020.ztbclient.utils.common.PhoneValidator;
import com.zz2020.ztbclient.utils.common.SendCodeTimer;
import com.zz2020.ztbclient.utils.common.StringUtils;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.widget.DialogHelper;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;

public class LoginCardFragment extends BaseAsyncLazyFragment implements View.OnClickListener {

    private ContextHelper preferences;
    private EditText phoneEdit;
    private EditText smsCodeEdit;
    private EditText captchaEdit;
    private ImageView imgcodeImages;
    private TextView smsCodeButton;
    private ImageView clearsmsCodeButton;
    private ImageView clearimgcodeButton;
    private ImageView clearPhoneNumberButton;
    private Button loginButton;

    /**
     * Built in initViews. Its cookie jar links the captcha image fetch to the sendsms and SmsLogin
     * posts.
     */
    private OkHttpClient httpClient;

    private String phone;
    private String smsCode;
    private String captcha;
    /**
     * The phone number the last SMS code was requested for. Login is refused if the phone field no
     * longer matches it.
     */
    private String lastPhone;

    /**
     * The anonymous Handler() is created during construction on the main thread, so handleMessage
     * runs on the main looper, where views and toasts may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogHelper.dismiss();
            // The screen may have been left while the request ran. A message without data (the
            // request failed) shows the default error.
            if (!isAdded()) {
                return;
            }
            String data = (String) msg.obj;
            JSONObject json;
            switch (msg.what) {
                case 1: {
                    Logger.e("xxx", "sendSms ret:" + data);
                    try {
                        json = new JSONObject(data);
                        if (json.getString("result").equals("0")) {
                            Toast.makeText(getActivity(), "短信发送成功", Toast.LENGTH_SHORT).show();
                            // On a successful send, SendCodeTimer gets the SMS button, 60000 and
                            // 1000.
                            new SendCodeTimer(smsCodeButton, 60000, 1000).start();
                        } else {
                            Toast.makeText(getActivity(), json.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getString(R.string.default_err),
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                break;
                case 2: {
                    try {
                        json = new JSONObject(data);
                        if (json.getString("result").equals("0")) {
                            // Records fastLogin, so LoginAccountFragment's auto-login, which
                            // requires normalLogin, does not run on the next visit.
                            preferences.putValue("loginType", "fastLogin");
                            Toast.makeText(getActivity(), "登录成功！", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getActivity(), MainTabActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), json.getString("message"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), getString(R.string.default_err),
                                Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public static Fragment newInstance() {
        LoginCardFragment fragment = new LoginCardFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_card;
    }

    @Override
    protected void initViews() {
        preferences = new ContextHelper(getActivity());
        // A new client is built on each view creation. Registering its loader with Glide replaces
        // Glide's GlideUrl loader for the whole app, so captcha images load through this client's
        // cookie jar.
        httpClient = new OkHttpClient.Builder()
                .cookieJar(new CaptchaCookieJar())
                .build();
        Glide.get(getActivity()).register(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(httpClient));
        phoneEdit = findView(R.id.et_mobile);
        smsCodeEdit = findView(R.id.et_sms);
        captchaEdit = findView(R.id.et_code);

        clearsmsCodeButton = findView(R.id.clean_sms);
        clearsmsCodeButton.setOnClickListener(this);
        smsCodeButton = findView(R.id.btn_getsms);
        smsCodeButton.setOnClickListener(this);

        clearPhoneNumberButton = findView(R.id.iv_clean_phone);
        clearPhoneNumberButton.setOnClickListener(this);

        imgcodeImages = findView(R.id.vc_code);
        // Appending five random digits as a query makes each URL different, so Glide fetches a new
        // image instead of reusing its cache.
        Glide.with(getActivity()).load("https://api.service.example/api/captcha?" + StringUtils.randomNonZeroDigits(5)).into(imgcodeImages);
        imgcodeImages.setOnClickListener(this);
        clearimgcodeButton = findView(R.id.clean_code);
        clearimgcodeButton.setOnClickListener(this);

        loginButton = findView(R.id.btn_login);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getsms:
                phone = phoneEdit.getText().toString().trim();
                captcha = captchaEdit.getText().toString().trim();
                // Checks run in this order: phone present, captcha present, then phone format.
                // Only the first failure is shown.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getActivity(), getString(R.string.please_input_phone_limit_pwd),
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(captcha)) {
                    Toast.makeText(getActivity(), getString(R.string.imgcode_limit),
                            Toast.LENGTH_SHORT).show();
                } else if (PhoneValidator.isValidPhone(phone)) {
                    // Set before the send so the login branch can compare against it, even if the
                    // send later fails.
                    lastPhone = phone;
                    DialogHelper.showCancelable(getActivity(), getString(R.string.text_load), false);
                    // sendSmsCode parses "3" and "1" with Integer.parseInt before putting them
                    // into the JSON.
                    sendSmsCode(phone, captcha, "3", "1");
                } else {
                    Toast.makeText(getActivity(), getString(R.string.please_input_phone_limit_pwd),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_login:
                phone = phoneEdit.getText().toString().trim();
                smsCode = smsCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getActivity(), getString(R.string.please_input_phone_limit_pwd),
                            Toast.LENGTH_SHORT).show();
                } else if (!phone.equals(lastPhone)) {
                    smsCodeEdit.setText("");
                    Toast.makeText(getActivity(), getString(R.string.check_failure_when_change_phone),
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(captcha)) {
                    Toast.makeText(getActivity(), getString(R.string.imgcode_limit),
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(smsCode)) {
                    Toast.makeText(getActivity(), getString(R.string.sms_limit),
                            Toast.LENGTH_SHORT).show();
                } else {
                    DialogHelper.showCancelable(getActivity(), getString(R.string.text_load), false);
                    loginBySms(phone, smsCode, captcha);
                }
                break;
            case R.id.vc_code:
                // Tapping the image loads a fresh captcha with a new random query.
                Glide.with(getActivity()).load("https://api.service.example/api/captcha?" + StringUtils.randomNonZeroDigits(5)).into(imgcodeImages);
                break;
            case R.id.iv_clean_phone:
                phoneEdit.setText("");
                break;
            case R.id.clean_sms:
                smsCodeEdit.setText("");
                break;
            case R.id.clean_code:
                captchaEdit.setText("");
                break;
            default:
                break;
        }
    }

    private void loginBySms(final String phone, String smscode, String auth) {
        final String SMSLOGIN_URL = "https://api.service.example/api/" + "/member/SmsLogin";
        JSONObject headjson = new JSONObject();
        try {
            headjson.put("Phone", phone);
            headjson.put("SmsCode", smscode);
            headjson.put("Auth", auth);
            Logger.e("xxx", "loginUser input");
            final String jsonRequest = headjson.toString();
            // Runs on its own thread because postJson blocks. Results come back only through
            // handler, never through a return value.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response response = postJson(SMSLOGIN_URL, jsonRequest);
                        // 只把 ai、aj 两个 cookie 交给 HttpHelper，之后的会员接口都带上它们
                        HttpHelper.init(getActivity());
                        // Cookie.parseAll reads the Set-Cookie headers against the final request
                        // URL, so cookies set after a redirect are also seen.
                        for (Cookie cookie : Cookie.parseAll(response.request().url(), response.headers())) {
                            if (cookie.name().equals("ai") || cookie.name().equals("aj")) {
                                BasicClientCookie session = new BasicClientCookie(cookie.name(), cookie.value());
                                // The domain is the host of MemberApi.hostUrl, not the SmsLogin
                                // URL, so the copied cookies match later member API calls.
                                session.setDomain(HttpUrl.get(MemberApi.hostUrl).host());
                                session.setPath("/");
                                HttpHelper.cookieStore.addCookie(session);
                            }
                        }
                        // string() consumes and closes the body, so the body can be read only
                        // once.
                        String data = response.body().string();
                        Logger.e("xxx", "loginUser out:" + data);
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure, including a network error, reaches handler as what 2 with
                        // no data.
                        handler.sendEmptyMessage(2);
                    }
                }
            }).start();
        } catch (Exception ex) {
            // Only building the JSON can throw here. Exceptions thrown inside the thread's run
            // never reach this catch.
            ex.printStackTrace();
        }
    }

    private void sendSmsCode(String phone, String code, String type, String acttype) {
        final String SENDSMS_URL = "https://api.service.example/api/" + "/comm/sendsms";
        JSONObject headjson = new JSONObject();
        try {
            headjson.put("Phone", phone);
            headjson.put("Code", code);
            // A non-numeric type or acttype throws NumberFormatException. The outer catch handles
            // it, and no thread is started.
            headjson.put("Type", Integer.parseInt(type));
            headjson.put("ActType", Integer.parseInt(acttype));
            Logger.e("xxx", "sendSms input:" + headjson.toString());
            final String jsonRequest = headjson.toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response response = postJson(SENDSMS_URL, jsonRequest);
                        String data = response.body().string();
                        Logger.e("xxx", "sendSms out:" + data);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = data;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure reaches handler as what 1 with no data, just like a failed
                        // login.
                        handler.sendEmptyMessage(1);
                    }
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Blocks until the server answers, so it is only called from background threads. A non-2xx
     * status still returns a Response rather than throwing.
     */
    public Response postJson(String url, String param) throws IOException {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // RequestBody.create encodes param with the charset named in the media type, here UTF-8.
        RequestBody body = RequestBody.create(JSON, param);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        return httpClient.newCall(request).execute();
    }
}
