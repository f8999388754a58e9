/*
 * Request data that HttpRequestBuilder builds and Call reads. The builder's headers are copied at
 * build(), and toBuilder copies them back out so interceptors can derive a changed request.
 */
package com.tencent.klevin.support.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: URL, method, headers, body (POST) and how often a failed connection is retried.
 */
public class HttpRequest {

    final String url;
    final String method;
    final Map<String, String> headers;
    final RequestBody body;
    /**
     * The builder does not set this, so it starts at 0. Call copies it onto each request derived
     * inside the interceptor chain.
     */
    volatile int maxRetries;

    private HttpRequest(HttpRequestBuilder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = new LinkedHashMap<>(builder.headers);
        this.body = builder.body;
    }

    /** A builder with this request's URL, method, headers and body. */
    public HttpRequestBuilder toBuilder() {
        HttpRequestBuilder builder = new HttpRequestBuilder().url(url);
        builder.method = method;
        builder.body = body;
        builder.headers.putAll(headers);
        return builder;
    }

    public static class HttpRequestBuilder {
        private String url;
        private String method = "GET";
        private final Map<String, String> headers = new LinkedHashMap<>();
        private RequestBody body;

        public HttpRequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public HttpRequestBuilder get() {
            this.method = "GET";
            // Switching to GET drops any body, so connect writes none.
            this.body = null;
            return this;
        }

        public HttpRequestBuilder post(RequestBody body) {
            this.method = "POST";
            this.body = body;
            return this;
        }

        public HttpRequestBuilder addHeader(String name, String value) {
            // A name given again replaces the earlier value. Names are matched with their exact
            // case.
            headers.put(name, value);
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
