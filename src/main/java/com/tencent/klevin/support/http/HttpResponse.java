package com.tencent.klevin.support.http;

import com.tencent.klevin.support.http.internal.message.HttpResponseBody;

import java.net.HttpURLConnection;

/**
 * A response: status code and body (null when there is none); close it when done.
 */
public class HttpResponse {

    private final int code;
    private final HttpResponseBody body;
    private final HttpURLConnection connection;

    HttpResponse(int code, HttpResponseBody body, HttpURLConnection connection) {
        this.code = code;
        this.body = body;
        this.connection = connection;
    }

    public int code() {
        return code;
    }

    public HttpResponseBody body() {
        return body;
    }

    public void close() {
        if (body != null) {
            body.close();
        }
        connection.disconnect();
    }
}
