/*
 * One default-configured Gson, created once and shared through INSTANCE and getGson.
 */
package com.lorrilio.util;

import com.google.gson.Gson;

/**
 * The app's one Gson.
 */
public final class JsonCodec {

    public static final JsonCodec INSTANCE = new JsonCodec();

    private final Gson gson = new Gson();

    private JsonCodec() {
    }

    public Gson getGson() {
        return gson;
    }
}
