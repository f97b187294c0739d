/*
 * Shows one system notice. It reads the msgId extra, shows a loading dialog and requests the
 * notice with id 23. On a result of "0" it fills the header and message titles, the HTML body and
 * the publish time. Any other result shows the server's message, and a parse failure shows a
 * default error.
 */
package com.zz2020.ztbclient.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.widget.DialogHelper;

import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTime;
    private TextView tvContent;
    private TextView tvMsgTitle;
    private ImageView ivBack;
    private TextView tvBaseTitle;
    private String msgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        // The base header is hidden; tv_base_title and iv_left serve as this screen's title bar.
        setHeadVisibility(View.GONE);
        ZZApplication.getInstance().addActivity(this);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvMsgTitle = (TextView) findViewById(R.id.tv_msg_title);
        tvBaseTitle = (TextView) findViewById(R.id.tv_base_title);
        tvBaseTitle.setText(R.string.system_notice);
        ivBack = (ImageView) findViewById(R.id.iv_left);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);

        // The launching Intent supplies msgId, which is sent unchanged in request 23.
        msgId = this.getIntent().getStringExtra("msgId");

        // The loading dialog stays until onResult or onError dismisses it.
        DialogHelper.showCancelable(this, getString(R.string.text_load),false);
        request(23);

    }

    @Override
    public Object fetchData(int id, String type) throws RequestException {
        switch (id){
            case 23:
                return apiClient.getNotice(msgId);
            default:
                return null;
        }
    }

    @Override
    public void onResult(int id, Object obj) {
        DialogHelper.dismiss();
        if (obj == null){
            return;
        }
        String data = (String) obj;
        Logger.e("xxx","getMsgResult="+data);
        switch (id){
            case 23:
                try{
                    JSONObject json = new JSONObject(data);
                    String result = json.optString("result");
                    // Title, Content and AddTime are all required; a missing one throws into the
                    // catch and shows the default error.
                    if("0".equals(result)){
                        JSONObject datas = json.getJSONObject("data");
                        String title = datas.getString("Title");
                        String content = datas.getString("Content");
                        String addtime = datas.getString("AddTime");
                        tvBaseTitle.setText(title);
                        tvMsgTitle.setText(title);
                        // Content is parsed as HTML; the leading tabs and space indent its first
                        // line.
                        Spanned body = Html.fromHtml("\t\t "+content);
                        tvContent.setText(body);
                        tvTime.setText("发布时间:"+addtime);
                    }else {
                        // If message is missing here, getString throws and the default error
                        // appears instead.
                        Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(this, getString(R.string.default_err), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onError(int id, int code, Object obj) {
        // Failures only close the loading dialog; the fields stay empty.
        DialogHelper.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The back icon closes only this screen.
            case R.id.iv_left:
                finish();
                break;
        }
    }
}
