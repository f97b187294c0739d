// Small stand-in for xUtils' (com.lidroid.xutils) RequestParams: headers and file parts of a
// multipart request, only the adders the app calls.
package com.lidroid.xutils.http;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    /** Read by HttpUtils.send. */
    public final List<String[]> headers = new ArrayList<>();
    public final List<StreamPart> parts = new ArrayList<>();

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    /** Adds a file part of length bytes read from stream. */
    public void addBodyParameter(String key, InputStream stream, long length, String fileName, String mimeType) {
        parts.add(new StreamPart(key, stream, length, fileName, mimeType));
    }

    public static class StreamPart {
        public final String key;
        public final InputStream stream;
        public final long length;
        public final String fileName;
        public final String mimeType;

        StreamPart(String key, InputStream stream, long length, String fileName, String mimeType) {
            this.key = key;
            this.stream = stream;
            this.length = length;
            this.fileName = fileName;
            this.mimeType = mimeType;
        }
    }
}
