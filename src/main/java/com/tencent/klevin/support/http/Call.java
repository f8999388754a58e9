package com.tencent.klevin.support.http;

import android.util.Log;

import com.tencent.klevin.support.http.internal.message.HttpResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request on its way.
 */
public class Call {

    private final HttpClient client;
    private final HttpRequest request;

    Call(HttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    public void enqueue(final Callback callback) {
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    response = execute();
                } catch (IOException e) {
                    callback.onFailure(Call.this, e);
                    return;
                }
                try {
                    callback.onResponse(Call.this, response);
                } catch (IOException e) {
                    Log.e("KLEVINSDK_http", "callback failed for " + request.url, e);
                }
            }
        });
    }

    private HttpResponse execute() throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                return connect();
            } catch (IOException e) {
                if (attempt >= request.maxRetries) {
                    throw e;
                }
            }
        }
    }

    private HttpResponse connect() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        conn.setConnectTimeout(client.connectTimeoutMs);
        conn.setReadTimeout(client.readTimeoutMs);
        conn.setRequestMethod(request.method);
        if (request.body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", request.body.contentType);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(request.body.content);
            } finally {
                out.close();
            }
        }
        int code = conn.getResponseCode();
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        HttpResponseBody body = in == null ? null
                : new HttpResponseBody(conn.getContentType(), conn.getContentLength(), in);
        return new HttpResponse(code, body, conn);
    }
}
