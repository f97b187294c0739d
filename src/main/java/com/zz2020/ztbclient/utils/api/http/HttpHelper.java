/*
 * Wraps one Apache HttpClient behind a lazily made singleton and turns GET, DELETE and POST calls
 * into response body strings. GET and DELETE can carry headers and query parameters, which
 * withQuery appends to the url. Every call ends in execute, which sends the request, reads the
 * body as UTF-8 and turns any non-2xx status or I/O failure into RequestException. init has to run
 * before the client exists, and getInstance runs it; init sets the static cookie store first
 * because the constructor hands that store to the client.
 */
package com.zz2020.ztbclient.utils.api.http;

import android.content.Context;

import com.zz2020.ztbclient.utils.api.exception.RequestException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Sends the app's requests through one Apache HttpClient. All calls share one cookie store, so
 * the session cookies set at login go with every later call.
 */
public class HttpHelper {

    /**
     * Public and static so other code can read or clear the session cookies; it is null until init
     * runs.
     */
    public static BasicCookieStore cookieStore;

    private static HttpHelper instance;

    private final CloseableHttpClient client;

    private HttpHelper() {
        // useSystemProperties makes the client take proxy and TLS settings from the JVM system
        // properties.
        client = HttpClientBuilder.create()
                .useSystemProperties()
                .setDefaultCookieStore(cookieStore)
                // paths go out as written (the app's urls hold "api//...")
                .setDefaultRequestConfig(RequestConfig.custom().setNormalizeUri(false).build())
                .build();
    }

    /**
     * Makes the shared client and its cookie store, once.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            // Must be assigned before the constructor runs, since the client is built around
            // whichever store this field holds at that moment.
            cookieStore = new BasicCookieStore();
            instance = new HttpHelper();
        }
    }

    public static synchronized HttpHelper getInstance(Context context) {
        // Creates the instance on first use, so callers need not call init themselves.
        init(context);
        return instance;
    }

    public String get(String url) throws RequestException {
        return execute(new HttpGet(url), null);
    }

    public String getWithParams(Context context, String url, Header[] headers, RequestParams params)
            throws RequestException {
        return execute(new HttpGet(withQuery(url, params)), headers);
    }

    public String deleteWithParams(Context context, String url, Header[] headers, RequestParams params)
            throws RequestException {
        return execute(new HttpDelete(withQuery(url, params)), headers);
    }

    public String post(Context context, String url, HttpEntity entity, String contentType)
            throws RequestException {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        post.setHeader("Content-Type", contentType);
        return execute(post, null);
    }

    private String withQuery(String url, RequestParams params) throws RequestException {
        if (params == null) {
            return url;
        }
        try {
            // Appends the pairs in put order, encoding them; for example a url ending in "/list"
            // with page put as 2 becomes ".../list?page=2".
            return new URIBuilder(url).addParameters(params.getParams()).build().toString();
        } catch (Exception e) {
            // A malformed url is reported as RequestException, like every other failure of a call.
            throw new RequestException("bad url " + url, e);
        }
    }

    private String execute(HttpRequestBase request, Header[] headers) throws RequestException {
        if (headers != null) {
            request.setHeaders(headers);
        }
        try {
            HttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            // The body is read before the status check, so the entity is consumed even on an error
            // status; a response with no entity yields null.
            String body = response.getEntity() == null ? null
                    : EntityUtils.toString(response.getEntity(), "utf-8");
            if (status < 200 || status >= 300) {
                throw new RequestException("HTTP " + status + " for " + request.getURI());
            }
            return body;
        } catch (RequestException e) {
            throw e;
        } catch (Exception e) {
            throw new RequestException(e);
        } finally {
            // Frees the connection on every path, failures included, so later calls are not left
            // waiting for one.
            request.releaseConnection();
        }
    }
}
