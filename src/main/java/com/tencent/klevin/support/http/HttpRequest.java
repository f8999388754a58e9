package com.tencent.klevin.support.http;

/**
 * One HTTP request: URL, method, body (POST) and how often a failed connection is retried.
 */
public class HttpRequest {

    final String url;
    final String method;
    final RequestBody body;
    volatile int maxRetries;

    private HttpRequest(HttpRequestBuilder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.body = builder.body;
    }

    public static class HttpRequestBuilder {
        private String url;
        private String method = "GET";
        private RequestBody body;

        public HttpRequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public HttpRequestBuilder get() {
            this.method = "GET";
            this.body = null;
            return this;
        }

        public HttpRequestBuilder post(RequestBody body) {
            this.method = "POST";
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
