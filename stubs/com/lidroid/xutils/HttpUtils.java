// Small stand-in for xUtils' (com.lidroid.xutils) HttpUtils: send(...) posts the RequestParams as
// a multipart/form-data request through OkHttp 3 and calls the RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class HttpUtils {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, unlike xUtils, whose send returns an HttpHandler that the caller can use to
     * cancel the request. Here, a request that has started can't be stopped.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<T> callBack) {
        RequestBody body;
        if (params.parts.isEmpty()) {
            body = RequestBody.create(null, new byte[0]);
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (final RequestParams.StreamPart part : params.parts) {
                multipart.addFormDataPart(part.key, part.fileName, new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse(part.mimeType);
                    }

                    @Override
                    public long contentLength() {
                        return part.length;
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        Source source = Okio.source(part.stream);
                        try {
                            sink.writeAll(source);
                        } finally {
                            source.close();
                        }
                    }
                });
            }
            body = multipart.build();
        }
        Request.Builder request = new Request.Builder().url(url).method(method.name(), body);
        for (String[] header : params.headers) {
            request.addHeader(header[0], header[1]);
        }
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(new HttpException(e), e.getMessage());
                    }
                });
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String text = response.body().string();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code < 300) {
                            callBack.onSuccess(new ResponseInfo<T>((T) text));
                        } else {
                            callBack.onFailure(new HttpException("HTTP " + code), text);
                        }
                    }
                });
            }
        });
    }
}
