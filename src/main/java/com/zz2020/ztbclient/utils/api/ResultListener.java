/*
 * Callback with two forms: one carries a result object, the other only the request name.
 */
package com.zz2020.ztbclient.utils.api;

public interface ResultListener {
    void onResultWithData(String requestName, Object obj);
    void onResult(String requestName);
}
