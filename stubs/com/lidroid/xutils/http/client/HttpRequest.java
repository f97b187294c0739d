// Small stand-in for xUtils' (com.lidroid.xutils) HttpRequest: only the method enum the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }
}
