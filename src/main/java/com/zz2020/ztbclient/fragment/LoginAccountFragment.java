/*
 * Handles login with a phone number and password. It validates both fields, sends request code 3
 * through the base fragment's RequestManager, and on success stores the credentials and login type
 * before opening MainTabActivity. fetchData builds the login call from the phone and password
 * fields captured at validation time, so those fields must be set before request(3) runs. Both
 * onResult and onError dismiss the loading dialog shown before the request. When a phone and
 * password are already saved and the saved login type is normalLogin, initViews fills in the
 * fields and starts the same login one second later without a tap.
 */
package com.zz2020.ztbclient.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.activity.MainTabActivity;
import com.zz2020.ztbclient.activity.PasswordForgetSmsActivity;
import com.zz2020.ztbclient.activity.RegisterActivity;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.utils.api.request.RequestManager;
import com.zz2020.ztbclient.utils.common.ContextHelper;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.widget.DialogHelper;

import org.json.JSONObject;

public class LoginAccountFragment extends BaseAsyncLazyFragment implements View.OnClickListener {

    /**
     * Persistent key-value store. It is read for phone, password and loginType, and written on a
     * successful login.
     */
    private ContextHelper preferences;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private ImageView clearPhoneButton;
    private ImageView clearPasswordButton;
    private Button loginButton;
    private TextView forgetPasswordText;
    private TextView registerText;

    /**
     * Snapshot of the trimmed field text, taken just before request(3). fetchData reads these
     * fields, not the EditTexts.
     */
    private String phone;
    private String password;

    public static Fragment newInstance() {
        LoginAccountFragment fragment = new LoginAccountFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_account;
    }

    @Override
    protected void initViews() {
        // Must exist before the prefill at the end of this method reads the saved values.
        preferences = new ContextHelper(getActivity());
        phoneEdit = findView(R.id.et_mobile);
        passwordEdit = findView(R.id.et_password);
        clearPhoneButton = findView(R.id.iv_clean_phone);
        clearPasswordButton = findView(R.id.clean_password);
        loginButton = findView(R.id.btn_login);
        forgetPasswordText = findView(R.id.forget_password);
        registerText = findView(R.id.tv_regist);

        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);

        clearPhoneButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon when text appears and hides it when the field becomes
                // empty. The GONE check avoids setting VISIBLE again on every keystroke.
                if (!TextUtils.isEmpty(s) && (clearPhoneButton.getVisibility() == View.GONE)) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    clearPhoneButton.setVisibility(View.GONE);
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the phone clear icon, applied to the password field.
                if (!TextUtils.isEmpty(s) && (clearPasswordButton.getVisibility() == View.GONE)) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s)) {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        });

        //填入已保存的账号，上次为账号登录时自动登录
        if (!TextUtils.isEmpty(preferences.getValue("phone", ""))) {
            // Each setText here fires the TextWatchers above, so the clear icons appear for the
            // stored values.
            phoneEdit.setText(preferences.getValue("phone", ""));
        }

        if (!TextUtils.isEmpty(preferences.getValue("password", ""))) {
            passwordEdit.setText(preferences.getValue("password", ""));
        }

        if ((!TextUtils.isEmpty(preferences.getValue("phone", ""))) &&
                (!TextUtils.isEmpty(preferences.getValue("password", "")))) {
            // The stored values are read back from the fields after trimming, then go through the
            // same checks the login button applies.
            phone = phoneEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(getActivity(), getString(R.string.hint_login_username),
                        Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(getActivity(), getString(R.string.please_input_pwd),
                        Toast.LENGTH_SHORT).show();
            } else if ((password.length() < 8) || (password.length() > 16)) {
                Toast.makeText(getActivity(), getString(R.string.please_valid_pwd),
                        Toast.LENGTH_SHORT).show();
            } else {
                // Only a previous normalLogin triggers auto-login. The fastLogin type saved by
                // LoginCardFragment does not.
                if ("normalLogin".equals(preferences.getValue("loginType", ""))) {
                    // Handler() is created on the main thread during initViews, so the delayed
                    // Runnable runs on the main looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have been left within that second.
                            if (!isAdded()) {
                                return;
                            }
                            DialogHelper.showCancelable(getActivity(), getString(R.string.text_load), false);
                            // Uses the same request code as the login button, so fetchData and
                            // onResult treat both paths alike.
                            request(3);
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * Empty, because this screen loads nothing lazily; all setup happens in initViews.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_login:
                // The trimmed values go into the fields that fetchData reads when request(3) runs.
                phone = phoneEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getActivity(), getString(R.string.hint_login_username),
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(getActivity(), getString(R.string.please_input_pwd),
                            Toast.LENGTH_SHORT).show();
                } else if ((password.length() < 8) || (password.length() > 16)) {
                    Toast.makeText(getActivity(), getString(R.string.please_valid_pwd),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The loading dialog stays up until onResult or onError dismisses it.
                    DialogHelper.showCancelable(getActivity(), getString(R.string.text_load), false);
                    request(3);
                }
                break;
            case R.id.clean_password:
                passwordEdit.setText("");
                break;
            case R.id.forget_password:
                intent = new Intent(getActivity(), PasswordForgetSmsActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_clean_phone:
                phoneEdit.setText("");
                break;
            case R.id.tv_regist:
                intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public Object fetchData(int requestCode, String type) throws RequestException {
        // Only code 3 is handled. Any other code returns null, which onResult ignores.
        switch (requestCode) {
            case 3:
                Logger.e("xxx", "===REQUEST_CODE_LOGIN===");
                // onResult casts this return value to String and parses it as JSON.
                return apiClient.login(phone, password);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onResult(int requestCode, final Object object) {
        // Dismissed before the null check, so a null result still clears the dialog.
        DialogHelper.dismiss();
        if (object == null) {
            return;
        }
        switch (requestCode) {
            case 3:
                Logger.e("xxx", "===REQUEST_CODE_LOGIN==2=" + object);
                String oResult = (String) object;
                try {
                    JSONObject json = new JSONObject(oResult);
                    // A result of "0" means success. Any other value shows the server's message
                    // field.
                    if ("0".equals(json.optString("result"))) {
                        // The saved values feed the prefill and auto-login in initViews on the
                        // next visit.
                        preferences.putValue("phone", phone);
                        preferences.putValue("password", password);
                        preferences.putValue("loginType", "normalLogin");
                        Toast.makeText(getActivity(), "登录成功！", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), MainTabActivity.class);
                        startActivity(intent);
                        // Finishing the host activity takes the login screen off the back stack.
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), json.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Reached when the body is not valid JSON or a failed response has no message
                    // field.
                    Toast.makeText(getActivity(), getString(R.string.default_err),
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int requestCode, int statusCode, Object key) {
        DialogHelper.dismiss();
        // Status codes other than these three close the dialog without showing a toast.
        switch (statusCode) {
            case RequestManager.REQUEST_FAILED:
                Toast.makeText(getActivity(), getString(R.string.request_error_code),
                        Toast.LENGTH_SHORT).show();
                break;
            case RequestManager.NO_DATA:
                Toast.makeText(getActivity(), getString(R.string.http_null_code),
                        Toast.LENGTH_SHORT).show();
                break;
            case RequestManager.NETWORK_ERROR:
                Toast.makeText(getActivity(), getString(R.string.http_error_code),
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
