/*
 * Checks the old, new and repeated passwords on the device before asking the server to change the
 * password, then shows the server's answer as a toast. onClick stores the trimmed entries in
 * fields that fetchData later reads, so they are set before request(39) runs. onResult and onError
 * both dismiss the loading dialog that onClick showed. The form is emptied whenever the page
 * pauses, so typed passwords do not stay on screen.
 */
package com.zz2020.ztbclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.utils.common.StringUtils;
import com.zz2020.ztbclient.widget.DialogHelper;

import org.json.JSONObject;

/**
 * Changes the password of a logged-in user by checking the old one. The request goes out through
 * request(39) and comes back in fetchData and onResult under requestCode 39.
 */
public class PasswordResetByOldPasswordActivity extends BaseActivity implements  View.OnClickListener{
    private EditText oldPasswordEdit;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;

    private Button resetButton;
    private ImageView backButton;
    private TextView titleView;

    /**
     * Copied from the boxes on each reset click and read by fetchData. Clearing the boxes in
     * onPause does not clear these fields.
     */
    private String oldPassword;
    private String password;
    private String passwordConfirm;


    public static void start(Context context) {
        Intent starter = new Intent(context, PasswordResetByOldPasswordActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset_login_by_old_password);
        ZZApplication.getInstance().addActivity(this);
        setHeadVisibility(View.GONE);
        initViews();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onPause has emptied the boxes, so on return the user sees an empty form with
        // no box focused.
        oldPasswordEdit.clearFocus();
        passwordEdit.clearFocus();
        passwordConfirmEdit.clearFocus();
    }

    private void initViews() {
        resetButton = (Button) findViewById(R.id.btn_reset);
        titleView = (TextView) findViewById(R.id.tv_base_title);
        titleView.setText("修改密码");
        backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordConfirmEdit = (EditText) findViewById(R.id.et_password_comfirm);
    }

    @Override
    protected void onPause() {
        super.onPause();
        oldPasswordEdit.setText("");
        passwordEdit.setText("");
        passwordConfirmEdit.setText("");
    }

    private void bindListeners() {
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset:

                oldPassword = oldPasswordEdit.getText().toString().trim();
                password = passwordEdit.getText().toString().trim();
                passwordConfirm = passwordConfirmEdit.getText().toString().trim();

                // Checks stop at the first failure, so only one toast appears. The match check
                // comes before the strength rules. The new password needs a letter and a digit and
                // 8 to 16 characters: "pass1234" passes, "password" fails the letter-and-digit
                // check.
                if (TextUtils.isEmpty(oldPassword)) {
                    Toast.makeText(this,getString(R.string.old_password_limit), Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this,getString(R.string.password_limit), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(passwordConfirm)) {
                    Toast.makeText(this,getString(R.string.password_again_limit), Toast.LENGTH_SHORT).show();
                } else if (!passwordConfirm.equals(password)){
                    Toast.makeText(this,getString(R.string.double_password_limit), Toast.LENGTH_SHORT).show();
                } else if(!StringUtils.containsLetterAndDigit(password)){
                    Toast.makeText(this,getString(R.string.pay_password_set_failure_tips), Toast.LENGTH_SHORT).show();
                }else if (password.length() < 8) {
                    Toast.makeText(this,getString(R.string.pay_password_set_failure_tips), Toast.LENGTH_SHORT).show();
                }else if(password.length() > 16){
                    Toast.makeText(this,getString(R.string.pay_password_set_failure_tips), Toast.LENGTH_SHORT).show();
                }else {
                    DialogHelper.showCancelable(this, getString(R.string.text_load), false);
                    // The request code 39 must match the cases in fetchData and onResult.
                    request(39);
                }

                break;
            case R.id.iv_left:
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Object fetchData(int requestCode, String type) throws RequestException {
        switch (requestCode) {
            case 39:
                // Sends the values stored by onClick. onResult expects the result to be a JSON
                // string with result and message fields.
                return apiClient.changePassword(oldPassword, password);
        }
        // Any other request code gives null, which onResult ignores after closing the dialog.
        return null;
    }

    @Override
    public void onResult(int requestCode, Object object) {
        DialogHelper.dismiss();
        // A null result closes the dialog and returns without a toast.
        if (object == null) {
            return;
        }
        switch (requestCode) {
            case 39:
                try {
                    String data = (String) object;
                    JSONObject retJob = new JSONObject(data);
                    String result = retJob.getString("result");
                    // getString turns a numeric 0 into "0", so either form counts as success. A
                    // missing message field throws and shows the default error.
                    if(!result.equals("0")){
                        String message = retJob.getString("message");
                        Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this,"修改密码成功",Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    Toast.makeText(this,getString(R.string.default_err),Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;

        }
    }

    @Override
    public void onError(int requestCode, int code, Object object) {
        DialogHelper.dismiss();
        // Every error shows the same network toast; code and object are not checked.
        Toast.makeText(this, getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
    }
}
