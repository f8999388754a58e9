/*
 * Chains puts into one JSONObject; a JSONException, e.g. from a NaN or infinite number, becomes an
 * IllegalArgumentException named by the key, and build() returns that same live object.
 */
package com.tencent.klevin.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSONObject in one chain.
 */
public class JsonBuilder {

    private final JSONObject json = new JSONObject();

    public static JsonBuilder create() {
        return new JsonBuilder();
    }

    public JsonBuilder put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }
}
