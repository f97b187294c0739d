package com.zz2020.ztbclient.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zz2020.ztbclient.utils.api.MemberApi;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.utils.api.request.RequestCallback;
import com.zz2020.ztbclient.utils.api.request.RequestManager;

/**
 * Base of every screen: holds the context and the API client, and runs requests through
 * RequestManager (fetchData off the main thread, onResult / onError on it).
 */
public class BaseActivity extends AppCompatActivity implements RequestCallback {

    protected Context context;
    protected MemberApi apiClient;
    private RequestManager requestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        apiClient = new MemberApi(this);
        requestManager = RequestManager.getInstance(getApplicationContext());
    }

    public void request(int requestCode) {
        requestManager.request(requestCode, this);
    }

    /**
     * Shows or hides the head bar (the action bar, when the theme has one).
     */
    public void setHeadVisibility(int visibility) {
        ActionBar head = getSupportActionBar();
        if (head == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            head.show();
        } else {
            head.hide();
        }
    }

    @Override
    public Object fetchData(int requestCode, String type) throws RequestException {
        return null;
    }

    @Override
    public void onResult(int requestCode, Object result) {
    }

    @Override
    public void onError(int requestCode, int statusCode, Object key) {
    }
}
