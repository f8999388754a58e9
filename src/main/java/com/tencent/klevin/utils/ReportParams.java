/*
 * Collects report params by key in a JSONObject, turning a JSONException (e.g. from a NaN value)
 * into an IllegalArgumentException carrying the key; toString serializes the current contents on
 * each call.
 */
package com.tencent.klevin.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The param field of a log report: key-values, written as JSON.
 */
public class ReportParams {

    private final JSONObject json = new JSONObject();

    public static ReportParams obtain() {
        return new ReportParams();
    }

    public ReportParams put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key, e);
        }
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
