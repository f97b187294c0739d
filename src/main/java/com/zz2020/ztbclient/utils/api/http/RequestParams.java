/*
 * Collects query parameters as name-value pairs for HttpHelper, which adds them to the url in the
 * order they were put.
 */
package com.zz2020.ztbclient.utils.api.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Query parameters of a request, kept in the order they were put.
 */
public class RequestParams {

    private final List<NameValuePair> params = new ArrayList<>();

    public void put(String key, String value) {
        // A null key or value is dropped, so that parameter is absent from the query; repeated
        // keys are kept, each as its own pair.
        if (key != null && value != null) {
            params.add(new BasicNameValuePair(key, value));
        }
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    List<NameValuePair> getParams() {
        return params;
    }
}
