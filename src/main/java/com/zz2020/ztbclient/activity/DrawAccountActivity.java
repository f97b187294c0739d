/*
 * Edits the payee account. onCreate fills three fields from the Intent extras, mapping null or
 * "null" to an empty field. The save button trims and checks the fields, stores them, and starts
 * request code 43. fetchData sends the stored values through changeBankAccount. onResult closes
 * the screen when result is "0", and otherwise toasts the server's message.
 */
package com.zz2020.ztbclient.activity;

import android.os.Bundle;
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
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.widget.DialogHelper;

import org.json.JSONObject;

/**
 * Payee account edit, opened from the Me tab with the extras bankName, bankNo and name. On a
 * successful save it closes, and the Me tab reloads the account in its onResume.
 */
public class DrawAccountActivity extends BaseActivity implements View.OnClickListener {

    private EditText bankNameEdit;
    private EditText bankNoEdit;
    private EditText nameEdit;
    private Button saveButton;
    private ImageView ivBack;
    private TextView tvBaseTitle;

    private String bankName;
    private String bankNo;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_account);
        setHeadVisibility(View.GONE);
        // Registering here lets logout close this screen along with the others.
        ZZApplication.getInstance().addActivity(this);
        tvBaseTitle = (TextView) findViewById(R.id.tv_base_title);
        tvBaseTitle.setText(R.string.draw_account);
        ivBack = (ImageView) findViewById(R.id.iv_left);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        bankNameEdit = (EditText) findViewById(R.id.et_bank_name);
        bankNoEdit = (EditText) findViewById(R.id.et_bank_no);
        nameEdit = (EditText) findViewById(R.id.et_name);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);

        // The Me tab reads a JSON null as the text "null"; it is shown as an empty field.
        bankNameEdit.setText(textOf(getIntent().getStringExtra("bankName")));
        bankNoEdit.setText(textOf(getIntent().getStringExtra("bankNo")));
        nameEdit.setText(textOf(getIntent().getStringExtra("name")));
    }

    /**
     * For example, "null" or a missing extra becomes "", while any other text, even blank, is kept
     * as it is.
     */
    private String textOf(String value) {
        return (value == null || "null".equals(value)) ? "" : value;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // The values are stored in fields because fetchData reads them later, when the
                // request runs, not from the views.
                bankName = bankNameEdit.getText().toString().trim();
                bankNo = bankNoEdit.getText().toString().trim();
                name = nameEdit.getText().toString().trim();
                // The checks run in order (bank name, then number, then holder) and stop at the
                // first failure. With all three empty, only the bank-name message appears. Text
                // that is only spaces counts as empty after trim.
                if (TextUtils.isEmpty(bankName)) {
                    Toast.makeText(this, getString(R.string.bank_name_limit), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(bankNo)) {
                    Toast.makeText(this, getString(R.string.bank_no_limit), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, getString(R.string.bank_user_limit), Toast.LENGTH_SHORT).show();
                } else {
                    DialogHelper.showCancelable(this, getString(R.string.text_load), false);
                    // The request starts only when all three checks pass. Code 43 must match the
                    // cases in fetchData and onResult.
                    request(43);
                }
                break;
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    public Object fetchData(int requestCode, String type) throws RequestException {
        switch (requestCode) {
            case 43:
                // Sends the values captured at the last save tap, not the current text in the
                // fields.
                return apiClient.changeBankAccount(bankName, bankNo, name);
            default:
                return null;
        }
    }

    @Override
    public void onResult(int requestCode, Object obj) {
        DialogHelper.dismiss();
        if (obj == null) {
            // A null result leaves the screen open with the dialog closed and no message.
            return;
        }
        String data = (String) obj;
        Logger.e("xxx", "changeBankAccountResult=" + data);
        switch (requestCode) {
            case 43:
                try {
                    JSONObject json = new JSONObject(data);
                    // optString yields "" for a missing result, so such a reply is treated as a
                    // failure and toasts the server's message.
                    if ("0".equals(json.optString("result"))) {
                        Toast.makeText(this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Covers malformed JSON and a failure reply that has no message key. The
                    // screen stays open for another try.
                    Toast.makeText(this, getString(R.string.default_err), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(int requestCode, int statusCode, Object key) {
        DialogHelper.dismiss();
        // The screen stays open after a failed request, so the user can tap save again.
        Toast.makeText(this, getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
    }
}
