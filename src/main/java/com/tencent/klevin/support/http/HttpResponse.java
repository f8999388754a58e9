/*
 * Wraps the result of one HttpURLConnection exchange and owns that connection until close().
 * newBuilder lets an interceptor swap the request, headers or body, while the code and connection
 * always come from the original response.
 */
package com.tencent.klevin.support.http;

import com.tencent.klevin.support.http.internal.message.HttpHeaders;
import com.tencent.klevin.support.http.internal.message.HttpResponseBody;

import java.net.HttpURLConnection;

/**
 * A response: status code, headers and body (null when there is none); close it when done.
 */
public class HttpResponse {

    private final int code;
    private final HttpRequest request;
    private final HttpHeaders headers;
    private final HttpResponseBody body;
    private final HttpURLConnection connection;
    /**
     * Set only by this instance's close(). A rebuilt response that shares the same connection
     * keeps its own flag.
     */
    private volatile boolean closed;

    HttpResponse(int code, HttpRequest request, HttpHeaders headers, HttpResponseBody body, HttpURLConnection connection) {
        this.code = code;
        this.request = request;
        this.headers = headers;
        this.body = body;
        this.connection = connection;
    }

    public int code() {
        return code;
    }

    public HttpResponseBody body() {
        return body;
    }

    public HttpHeaders headers() {
        return headers;
    }

    /** The header's value (name in any case), or null. */
    public String header(String name) {
        return headers.get(name);
    }

    /** A builder with this response's parts. */
    public HttpResponseBuilder newBuilder() {
        HttpResponseBuilder builder = new HttpResponseBuilder(this);
        builder.request = request;
        builder.headers = headers;
        builder.body = body;
        return builder;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Closes the body first, then disconnects the connection. Any response built from this one
     * shares that connection, so closing either one ends it for both.
     */
    public void close() {
        closed = true;
        if (body != null) {
            body.close();
        }
        connection.disconnect();
    }

    public static class HttpResponseBuilder {
        /**
         * Supplies the code and the connection, which the builder cannot change.
         */
        private final HttpResponse origin;
        private HttpRequest request;
        private HttpHeaders headers;
        private HttpResponseBody body;

        private HttpResponseBuilder(HttpResponse origin) {
            this.origin = origin;
        }

        public HttpResponseBuilder request(HttpRequest request) {
            this.request = request;
            return this;
        }

        public HttpResponseBuilder headers(HttpHeaders headers) {
            this.headers = headers;
            return this;
        }

        public HttpResponseBuilder body(HttpResponseBody body) {
            this.body = body;
            return this;
        }

        public HttpResponse build() {
            // A part the builder was given as null stays null; with a null body, close() skips the
            // body.
            return new HttpResponse(origin.code, request, headers, body, origin.connection);
        }
    }
}
