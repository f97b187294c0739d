package com.zz2020.ztbclient.utils.api.request;

import com.zz2020.ztbclient.utils.api.exception.RequestException;

/**
 * fetchData runs on a worker thread; onResult and onError run on the main thread.
 * onError status codes: -999 request failed, -200 network error, -400 no data.
 */
public interface RequestCallback {

    Object fetchData(int requestCode, String type) throws RequestException;

    void onResult(int requestCode, Object result);

    void onError(int requestCode, int statusCode, Object key);
}
