/*
 * Gives the tab host screen the same request plumbing as the other screens. onCreate builds the
 * API client and fetches the shared RequestManager. request hands a request code to that manager,
 * and the manager calls back into fetchData, onResult and onError. The three callbacks are empty
 * defaults for subclasses to override.
 */
package com.zz2020.ztbclient.activity;

import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;

import com.zz2020.ztbclient.utils.api.MemberApi;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.utils.api.request.RequestCallback;
import com.zz2020.ztbclient.utils.api.request.RequestManager;

/**
 * Base of the tab host screen (its tabs take Intents), with the same request API as BaseActivity.
 */
public class BaseTabActivity extends TabActivity implements RequestCallback {

    protected Context context;
    protected MemberApi apiClient;
    private RequestManager requestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        apiClient = new MemberApi(this);
        // Uses the application context for the RequestManager, so it does not hold on to this
        // activity.
        requestManager = RequestManager.getInstance(getApplicationContext());
    }

    public void request(int requestCode) {
        // request must come after onCreate, because requestManager is null until then.
        requestManager.request(requestCode, this);
    }

    @Override
    public Object fetchData(int requestCode, String type) throws RequestException {
        // The default returns null for every code, which leaves onResult with nothing to handle.
        return null;
    }

    @Override
    public void onResult(int requestCode, Object result) {
    }

    @Override
    public void onError(int requestCode, int statusCode, Object key) {
    }
}
