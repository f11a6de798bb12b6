/*
 * Lazily created, process-wide holder of one Gson instance. getInstance is synchronized so
 * concurrent first calls share a single object. parse returns null for null or empty json, as
 * Gson's fromJson does.
 */
package com.valrovan.sdk.util;

import com.google.gson.Gson;

public class GsonUtil {

    private static GsonUtil sInstance;

    private final Gson mGson = new Gson();

    public static synchronized GsonUtil getInstance() {
        if (sInstance == null) {
            sInstance = new GsonUtil();
        }
        return sInstance;
    }

    public <T> T parse(Class<T> clazz, String json) {
        return mGson.fromJson(json, clazz);
    }

    public Gson getGson() {
        return mGson;
    }
}
