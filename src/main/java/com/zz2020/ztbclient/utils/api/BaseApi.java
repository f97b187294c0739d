/*
 * Base for the API classes. It holds the Context and the HttpHelper obtained from it, and converts
 * between JSON and objects through JsonUtils. It also builds request URLs by appending a path and
 * slash-separated segments to baseUrl.
 */
package com.zz2020.ztbclient.utils.api;

import android.content.Context;

import com.zz2020.ztbclient.utils.api.http.HttpHelper;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.utils.json.JsonUtils;

import java.util.List;

/**
 * BaseApi
 * <p/>
 * 需要实现的Api，可继承此类，在其中实现相对应的网络请求。
 */
public class BaseApi {

    private static final String baseUrl = "https://backend.example/api/";

    protected Context context;
    protected HttpHelper http;

    public BaseApi(Context context) {
        this.context = context;
        this.http = HttpHelper.getInstance(context);
    }

    /**
     * 将Json转换成指定泛型的对象，此方法会抛出异常，需要调用层处理
     */
    public <T> T parse(String json, Class<T> cls) throws RequestException {
        return JsonUtils.fromJson(json, cls);
    }

    /**
     * 将Json转换成指定泛形的数组，此方法会抛出异常，需要调用层处理
     */
    public <T> List<T> parseList(String json, Class<T> cls) throws RequestException {
        return JsonUtils.fromJsonArray(json, cls);
    }

    /**
     * 将对象转换成json字符串，此方法会抛出异常
     */
    public String toJson(Object object) throws RequestException {
        return JsonUtils.toJson(object);
    }

    protected String buildUrl(String url) {
        return buildUrl(url,new String[]{});
    }

    /**
     * Adds a slash before each segment unless the text built so far already ends with one. For
     * example, url "member/info" with segments "7" and "x" gives baseUrl + "member/info/7/x".
     * Passing null or no segments returns baseUrl + url unchanged.
     */
    protected String buildUrl(String url, String... parameter) {
        final StringBuilder buff = new StringBuilder(baseUrl);
        buff.append(url);
        if (parameter != null) {
            for (String par : parameter) {
                if (!buff.toString().endsWith("/")) {
                    buff.append("/");
                }
                buff.append(par);
            }
        }
        return buff.toString();
    }

}
