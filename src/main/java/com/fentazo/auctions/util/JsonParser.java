package com.fentazo.auctions.util;

import com.google.gson.Gson;

/** The app's shared Gson: field names are the wire keys and nulls are left out. */
public class JsonParser {

    private static final JsonParser INSTANCE = new JsonParser();

    private final Gson mGson = new Gson();

    public static JsonParser getInstance() {
        return INSTANCE;
    }

    public String toJson(Object object) {
        return mGson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> cls) {
        return mGson.fromJson(json, cls);
    }
}
