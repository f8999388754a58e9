package com.tencent.klevin.support.http.internal.message;

import com.tencent.klevin.support.http.HttpResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The headers of a response: names as the server wrote them, looked up in any case.
 */
public class HttpHeaders {

    private final Map<String, String> values;

    public HttpHeaders(Map<String, String> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public Iterable<String> names() {
        return new ArrayList<>(values.keySet());
    }

    public String get(String name) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public Builder newBuilder() {
        return new Builder(values);
    }

    /** True when the response carries a body: one with a code of 200 or more, other than 204 and 304. */
    public static boolean hasBody(HttpResponse response) {
        int code = response.code();
        return response.body() != null && code >= 200 && code != 204 && code != 304;
    }

    public static class Builder {
        private final Map<String, String> values;

        private Builder(Map<String, String> values) {
            this.values = new LinkedHashMap<>(values);
        }

        public Builder removeAll(String name) {
            List<String> names = new ArrayList<>(values.keySet());
            for (String key : names) {
                if (key.equalsIgnoreCase(name)) {
                    values.remove(key);
                }
            }
            return this;
        }

        public HttpHeaders build() {
            return new HttpHeaders(values);
        }
    }
}
