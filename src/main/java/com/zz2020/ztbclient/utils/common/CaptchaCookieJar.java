package com.zz2020.ztbclient.utils.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 只保存验证码接口的 cookie，并在所有请求中带上它们
 */
public class CaptchaCookieJar implements b.n {

    private b.u lastUrl;
    private HashMap<b.u, List<b.m>> cookieStore = new HashMap<>();

    @Override
    public void a(b.u url, List<b.m> cookies) {
        if (url.toString().contains("https://api.service.example/api/captcha?")) {
            cookieStore.put(b.u.g("https://api.service.example/api/captcha"), cookies);
        }
        lastUrl = url;
    }

    @Override
    public List<b.m> a(b.u url) {
        List<b.m> cookies = cookieStore.get(b.u.g("https://api.service.example/api/captcha"));
        return cookies != null ? cookies : new ArrayList<b.m>();
    }
}
