/*
 * Shows the about text fetched from the server. onCreate shows a loading dialog and starts request
 * code 42, which fetchData answers with the API client's getAbout call. onResult then parses the
 * JSON reply and renders data.Content as HTML when result is "0", or toasts the server's message
 * otherwise. onResult and onError both dismiss the dialog first.
 */
package com.zz2020.ztbclient.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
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
 * About screen opened from the Me tab: shows the about text from the server.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvContent;
    private ImageView ivBack;
    private TextView tvBaseTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setHeadVisibility(View.GONE);
        // Registering here lets logout's finishAllActivities close this screen.
        ZZApplication.getInstance().addActivity(this);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvBaseTitle = (TextView) findViewById(R.id.tv_base_title);
        tvBaseTitle.setText(R.string.about);
        ivBack = (ImageView) findViewById(R.id.iv_left);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);

        DialogHelper.showCancelable(this, getString(R.string.text_load), false);
        // The code 42 must match the case in fetchData and in onResult, or the reply is dropped.
        request(42);
    }

    @Override
    public Object fetchData(int requestCode, String type) throws RequestException {
        switch (requestCode) {
            case 42:
                return apiClient.getAbout();
            default:
                return null;
        }
    }

    @Override
    public void onResult(int requestCode, Object obj) {
        DialogHelper.dismiss();
        // A null result ends here with the dialog already closed and nothing shown to the user.
        if (obj == null) {
            return;
        }
        String data = (String) obj;
        Logger.e("xxx", "getAboutResult=" + data);
        switch (requestCode) {
            case 42:
                try {
                    JSONObject json = new JSONObject(data);
                    // optString gives "" for a missing result, so such a reply takes the else
                    // branch, where getString throws if message is missing too.
                    if ("0".equals(json.optString("result"))) {
                        tvContent.setText(Html.fromHtml(json.getJSONObject("data").getString("Content")));
                    } else {
                        Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Reached on malformed JSON or on a missing data, Content or message key.
                    Toast.makeText(this, getString(R.string.default_err), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(int requestCode, int statusCode, Object key) {
        DialogHelper.dismiss();
        Toast.makeText(this, getString(R.string.network_is_not_available), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }
}
