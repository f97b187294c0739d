// Small stand-in for xUtils' (com.lidroid.xutils) RequestCallBack: HttpUtils calls it on the main
// thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    /** Overridden by the callers; this stand-in reports no upload progress. */
    public void onLoading(long total, long current, boolean isUploading) {
    }
}
