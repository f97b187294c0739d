/*
 * Shows one article, chosen by the "id" string extra. onCreate stores that id, shows a loading
 * dialog and starts request code 41. fetchData passes the stored id to the API client's
 * getArticle. onResult fills the title, body and time views from the reply's data object when
 * result is "0", and otherwise toasts the server's message. onResult and onError both dismiss the
 * dialog.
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
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.widget.DialogHelper;

import org.json.JSONObject;

/**
 * Article opened from a home banner; the extra "id" is the banner's article id.
 */
public class ArticleActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTime;
    private TextView tvContent;
    private TextView tvArticleTitle;
    private ImageView ivBack;
    private TextView tvBaseTitle;
    private String articleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        setHeadVisibility(View.GONE);
        ZZApplication.getInstance().addActivity(this);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvArticleTitle = (TextView) findViewById(R.id.tv_article_title);
        tvBaseTitle = (TextView) findViewById(R.id.tv_base_title);
        tvBaseTitle.setText(R.string.article_detail);
        ivBack = (ImageView) findViewById(R.id.iv_left);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);

        // Read before request(41) because fetchData uses articleId when the request runs. A
        // missing extra leaves it null.
        articleId = getIntent().getStringExtra("id");

        DialogHelper.showCancelable(this, getString(R.string.text_load), false);
        request(41);
    }

    @Override
    public Object fetchData(int requestCode, String type) throws RequestException {
        switch (requestCode) {
            case 41:
                // This runs after onCreate has stored articleId. A null id is passed on unchanged.
                return apiClient.getArticle(articleId);
            default:
                return null;
        }
    }

    @Override
    public void onResult(int requestCode, Object obj) {
        DialogHelper.dismiss();
        // A null result returns with the dialog closed and the views left empty.
        if (obj == null) {
            return;
        }
        String data = (String) obj;
        Logger.e("xxx", "getArticleResult=" + data);
        switch (requestCode) {
            case 41:
                try {
                    JSONObject json = new JSONObject(data);
                    if ("0".equals(json.optString("result"))) {
                        // Title, Content and AddTime are all required: getString throws on any
                        // missing key, and the catch below then shows the default error.
                        JSONObject article = json.getJSONObject("data");
                        String title = article.getString("Title");
                        String content = article.getString("Content");
                        String addtime = article.getString("AddTime");
                        // The same title fills both the header bar and the article heading.
                        tvBaseTitle.setText(title);
                        tvArticleTitle.setText(title);
                        // Content is HTML, rendered as styled text rather than shown raw.
                        Spanned body = Html.fromHtml(content);
                        tvContent.setText(body);
                        // AddTime is shown as the server sent it, after a fixed label.
                        tvTime.setText("发布时间:" + addtime);
                    } else {
                        Toast.makeText(this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.default_err), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(int requestCode, int statusCode, Object key) {
        DialogHelper.dismiss();
        // A failed request shows the network message, whatever the status code.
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
