/*
 * An OkHttp cookie jar that holds one cookie list. Cookies are kept only from responses whose URL
 * contains the captcha endpoint followed by a query, and they are stored under that endpoint
 * without the query. loadForRequest ignores its url and sends that list with every request, or an
 * empty list before any captcha response.
 */
package com.zz2020.ztbclient.utils.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 只保存验证码接口的 cookie，并在所有请求中带上它们
 */
public class CaptchaCookieJar implements CookieJar {

    private HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (url.toString().contains("https://api.service.example/api/captcha?")) {
            cookieStore.put(HttpUrl.get("https://api.service.example/api/captcha"), cookies);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = cookieStore.get(HttpUrl.get("https://api.service.example/api/captcha"));
        return cookies != null ? cookies : new ArrayList<Cookie>();
    }
}
