/*
 * Converts between JSON text and objects with one shared Gson instance, wrapping any parse or
 * conversion failure in RequestException so callers handle a single checked type.
 */
package com.zz2020.ztbclient.utils.json;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zz2020.ztbclient.utils.api.exception.RequestException;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON conversion through Gson; failures become RequestException.
 */
public class JsonUtils {

    /**
     * Reused for every call, since a Gson instance keeps no per-call state and can be shared
     * across threads.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) throws RequestException {
        try {
            // Gson returns null for null or empty input instead of throwing.
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            throw new RequestException(e);
        }
    }

    public static <T> List<T> fromJsonArray(String json, Class<T> cls) throws RequestException {
        try {
            List<T> list = new ArrayList<>();
            // Converts element by element; input that is not a JSON array fails at getAsJsonArray
            // and is wrapped below.
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                list.add(gson.fromJson(element, cls));
            }
            return list;
        } catch (Exception e) {
            throw new RequestException(e);
        }
    }

    public static String toJson(Object object) throws RequestException {
        try {
            return gson.toJson(object);
        } catch (Exception e) {
            throw new RequestException(e);
        }
    }
}
