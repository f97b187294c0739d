// Small stand-in for xUtils' (com.lidroid.xutils) ResponseInfo: the answer body handed to
// RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
