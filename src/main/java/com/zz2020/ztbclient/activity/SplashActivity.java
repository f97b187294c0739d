/*
 * Launch screen that takes the user through privacy consent, storage permissions and an automatic
 * login, then hands off to the main tabs or the login screen. onCreate makes sure a random uuid is
 * stored in prefs. It then shows the privacy dialog, or calls checkPermissions when consent is
 * already stored; the dialog's agree button also leads to checkPermissions. checkPermissions and
 * onRequestPermissionsResult loop through showPermissionDialog until both storage permissions are
 * granted, and then autoLogin runs. onResult and onError read the login reply, writing the
 * returned profile into the shared prefs, moving on, or showing text in hintView.
 */
package com.zz2020.ztbclient.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.utils.api.request.RequestManager;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.utils.common.ContextHelper;
import com.zz2020.ztbclient.utils.common.ScreenUtils;
import com.zz2020.ztbclient.utils.common.StatusBarUtils;
import com.zz2020.ztbclient.utils.common.StringUtils;
import com.zz2020.ztbclient.utils.db.XbcLocalDao;
import com.zz2020.ztbclient.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Restarts the launch flow from any context. startActivity only queues the launch, so the new
     * instance's onCreate, which registers it through addActivity, runs after finishAllActivities
     * has already been called.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SplashActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
        ZZApplication.getInstance().finishAllActivities();
    }

    /**
     * Holds the uuid, the consent flag, the saved login token and the profile fields. It is
     * created in onCreate, which must run before checkPermissions or autoLogin reads it.
     */
    private ContextHelper prefs;
    /**
     * Passed to request() and matched again in onResult; it is separate from the code used for the
     * runtime permission callback.
     */
    private static final int REQUEST_CODE_AUTO_LOGIN = 5;
    private TextView hintView;
    private static final int REQUEST_CODE_PERMISSIONS = 0x1000;
    private TextView reservedView;
    /**
     * Kept in a field so showPrivacyDialog can refuse to build a second dialog while one is
     * showing, and so the button listeners can dismiss it.
     */
    private Dialog privacyDialog;

    /**
     * Collects only the storage permissions not yet granted. Below API 23 permissions are granted
     * at install, so that branch goes straight to autoLogin. Example: if only READ is missing, a
     * one-entry array is requested and the answer arrives in onRequestPermissionsResult.
     */
    private void checkPermissions() {
        List<String> unpermissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                unpermissionList.add("android.permission.READ_EXTERNAL_STORAGE");
            }
            if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                unpermissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (unpermissionList.size() == 0) {
                autoLogin();
            } else {
                requestPermissions(unpermissionList.toArray(new String[unpermissionList.size()]), REQUEST_CODE_PERMISSIONS);
            }
        } else {
            autoLogin();
        }
    }

    /**
     * Results are checked in order, and the first denied entry shows the explanation dialog
     * instead of logging in, so autoLogin runs only when no entry is denied. An empty grantResults
     * array skips the loop and logs in.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    continue;
                } else {
                    showPermissionDialog();
                    return;
                }
            }
            autoLogin();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The dialog's only button calls checkPermissions again, which asks for whatever is still
     * missing, so a refusal leads round the same loop.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setMessage(getString(R.string.dialog_content_Permission));
        mBuilder.setTitle(getString(R.string.dialog_title_perm));

        mBuilder.setPositiveButton(getString(R.string.dialog_yes_perm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkPermissions();
                dialog.dismiss();
            }
        });
        mBuilder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalash);
        setHeadVisibility(View.GONE);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.white));
        ZZApplication.getInstance().addActivity(this);
        prefs = new ContextHelper(this);
        // The uuid is written only while it is empty, so it stays the same across launches once
        // created.
        if (TextUtils.isEmpty(prefs.getString("uuid", ""))) {
            prefs.putString("uuid", UUID.randomUUID().toString());
        }
        hintView = (TextView) findViewById(R.id.tv_hint);
        reservedView = (TextView) findViewById(R.id.tv_reserved);
        // The app_reserved format string receives the current year from StringUtils.
        String appReserved = String.format(getString(R.string.app_reserved), StringUtils.getCurrentYear());
        reservedView.setText(appReserved);
        // The flag is false on first run, so the dialog appears. Once the agree button stores
        // true, later launches go straight to the permission check.
        if (!prefs.getBoolean("IS_AGREE_PRIVACY_PROTOCOL", false)) {
            showPrivacyDialog();
        } else {
            checkPermissions();
        }
    }

    /**
     * A non-empty saved token triggers the network login under REQUEST_CODE_AUTO_LOGIN. Without
     * one, the splash stays up for 1000 ms before opening LoginActivity.
     */
    public void autoLogin() {
        String token = prefs.getString("USER_JFT_USER_TOKEN", "");
        if (!TextUtils.isEmpty(token)) {
            request(REQUEST_CODE_AUTO_LOGIN);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    goLogin();
                }
            }, 1000);
        }
    }

    @Override
    public Object fetchData(int requestCode, String type) throws RequestException {
        return null;
    }

    /**
     * Dismisses the loading dialog first; null data leaves the screen unchanged. Any exception
     * while parsing, including a cast of non-String data, ends in the catch block and shows
     * default_err in hintView.
     */
    @Override
    public void onResult(int requestCode, Object data) {
        DialogHelper.dismiss();
        if (data == null)
            return;
        switch (requestCode) {
            case REQUEST_CODE_AUTO_LOGIN:
                String str = (String) data;
                try {
                    JSONObject jo = new JSONObject(str);
                    String result = jo.optString("result");
                    // Result "1" is a successful login, "2" sends the user to the login screen,
                    // and any other value shows the server's info text.
                    if ("1".equals(result)) {
                        // All five getString calls come before the first write, so a missing field
                        // throws before anything is stored and the old profile stays intact.
                        JSONObject dataJson = jo.getJSONObject("data");
                        String _token = dataJson.getString("token");
                        String _custId = dataJson.getString("custId");
                        String _custNickName = dataJson.getString("custNickname");
                        String _phone = dataJson.getString("custPhone");
                        String _thirdCustId = dataJson.getString("thirdCustId");
                        Logger.e("xxx", "REQUEST_CODE_AUTO_LOGIN.token received");
                        prefs.putString("USER_JFT_USER_TOKEN", _token);
                        prefs.putString("USER_JFT_CUSTID", _custId);
                        prefs.putString("USER_JFT_CUSTNICKNAME", _custNickName);
                        prefs.putString("USER_JFT_CUSTPHONE", _phone);
                        prefs.putString("USER_JFT_THIRDCUSTID", _thirdCustId);
                        // Both keys must be present. If either is absent, neither is written and
                        // the previously stored values stay.
                        if (dataJson.has("signKey") && dataJson.has("secretKey")) {
                            String sm3key = dataJson.getString("signKey");
                            String sm4key = dataJson.getString("secretKey");
                            prefs.putString("sm3", sm3key);
                            prefs.putString("sm4", sm4key);
                        }
                        // Creates a default local row the first time this customer id is seen,
                        // before the main screen opens.
                        XbcLocalDao xbcLocalDao = new XbcLocalDao(this);
                        if (!xbcLocalDao.exists(_custId)) {
                            xbcLocalDao.insertDefault(_custId);
                        }
                        startActivity(new Intent(this, MainTabActivity.class));
                        finish();
                    } else if ("2".equals(result)) {
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                    } else {
                        hintView.setText(jo.getString("info"));
                    }
                } catch (Exception e) {
                    hintView.setText(getString(R.string.default_err));
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Maps three RequestManager error codes to hint texts. Any other code only dismisses the
     * loading dialog and leaves the hint unchanged.
     */
    @Override
    public void onError(int requestCode, int errorCode, Object data) {
        DialogHelper.dismiss();
        switch (errorCode) {
            case RequestManager.REQUEST_FAILED:
                hintView.setText(getString(R.string.request_error_code));
                break;
            case RequestManager.NETWORK_ERROR:
                hintView.setText(getString(R.string.http_error_code));
                break;
            case RequestManager.NO_DATA:
                hintView.setText(getString(R.string.http_null_code));
                break;
        }
    }

    /**
     * Finishing the splash keeps Back from returning to it.
     */
    public void goMain() {
        startActivity(new Intent(this, MainTabActivity.class));
        finish();
    }

    public void goLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Builds a dialog that is neither cancelable nor closed by outside taps. Its only exits are
     * agree, which stores consent and continues to checkPermissions, and disagree, which closes
     * the dialog and finishes the activity.
     */
    public void showPrivacyDialog() {
        if (privacyDialog != null && privacyDialog.isShowing()) {
            return;
        }
        privacyDialog = new Dialog(this, R.style.dialog_default_style);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.customview_privacy_protocol, null);
        privacyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        privacyDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        privacyDialog.setContentView(dialogView);
        privacyDialog.getWindow().setWindowAnimations(
                R.style.AppBaseTheme); // 添加动画
        privacyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        privacyDialog.setCancelable(false);
        privacyDialog.setCanceledOnTouchOutside(false);
        LinearLayout parent = (LinearLayout) privacyDialog.findViewById(R.id.ll_layout);
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        ScreenUtils.init(this);
        // Stretches the root layout to the full screen width that ScreenUtils reports after init.
        layoutParams.width = ScreenUtils.getWidth();
        parent.setLayoutParams(layoutParams);
        TextView contentView = (TextView) privacyDialog.findViewById(R.id.content);
        // The two-character prefix keeps its width in the layout. The transparent span over
        // offsets 0 to 2 hides its glyphs, so the first line starts two characters in.
        SpannableStringBuilder builder = new SpannableStringBuilder("缩进" + getText(R.string.privacy_protocol_content));

// 首行缩进
        ForegroundColorSpan span = new ForegroundColorSpan(Color.TRANSPARENT);
        builder.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        contentView.setText(builder);
        TextView privacyProtocol1 = (TextView) privacyDialog.findViewById(R.id.privacy_protocol_content1);
        privacyProtocol1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        // Each underlined link opens its page in ProgressWebActivity, with a title taken from
        // string resources.
        privacyProtocol1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressWebActivity.launch(SplashActivity.this, getString(R.string.privacy_protocol_content1111), "https://app.example/protocol.html");
            }
        });
        TextView privacyProtocol2 = (TextView) privacyDialog.findViewById(R.id.privacy_protocol_content2);
        privacyProtocol2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        privacyProtocol2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressWebActivity.launch(SplashActivity.this, getString(R.string.privacy_protocol_content2), "https://app.example/private.html");
            }
        });
        ((TextView) privacyDialog.findViewById(R.id.yes)).setText(getString(R.string.privacy_protocol_agree));
        privacyDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Consent is saved before moving on, so the dialog does not come back on the next
                // launch even if the permission step is left unfinished.
                prefs.putBoolean("IS_AGREE_PRIVACY_PROTOCOL", true);
                checkPermissions();
                privacyDialog.dismiss();
            }
        });
        privacyDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
        ((TextView) privacyDialog.findViewById(R.id.cancel)).setText(getString(R.string.privacy_protocol_unagree));
        privacyDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored on disagree, so the next launch shows the dialog again.
                privacyDialog.dismiss();
                finish();
            }
        });
        privacyDialog.show();
    }
}
