/*
 * Carries one request through a client's interceptors and then over HttpURLConnection on the
 * client's executor, and reports the result to a Callback. enqueue starts proceed at index 0, and
 * each interceptor's chain recurses to the next index until execute opens the connection, retrying
 * failed attempts. The executed and canceled flags are volatile because the worker thread reads
 * them while other threads set them.
 */
package com.tencent.klevin.support.http;

import android.util.Log;

import com.tencent.klevin.support.http.internal.message.HttpHeaders;
import com.tencent.klevin.support.http.internal.message.HttpResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request on its way.
 */
public class Call {

    private final HttpClient client;
    private final HttpRequest request;
    private volatile boolean executed;
    private volatile boolean canceled;

    Call(HttpClient client, HttpRequest request) {
        this.client = client;
        this.request = request;
    }

    public boolean isExecuted() {
        return executed;
    }

    /** The callback hears nothing more of this call. */
    public void cancel() {
        canceled = true;
    }

    public void enqueue(final Callback callback) {
        executed = true;
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response;
                try {
                    response = proceed(0, request);
                } catch (IOException e) {
                    if (!canceled) {
                        callback.onFailure(Call.this, e);
                    }
                    return;
                }
                // Cancel is only checked once the network work has finished. A response that
                // arrives after cancel is closed here to release its connection, since no callback
                // will see it.
                if (canceled) {
                    response.close();
                    return;
                }
                try {
                    // On success the callback owns the response and must close it; this method
                    // does not.
                    callback.onResponse(Call.this, response);
                } catch (IOException e) {
                    Log.e("KLEVINSDK_http", "callback failed for " + request.url, e);
                }
            }
        });
    }

    /** Runs the request through the client's interceptors from the index on, then to the network. */
    private HttpResponse proceed(final int index, final HttpRequest current) throws IOException {
        if (index < client.interceptors.size()) {
            return client.interceptors.get(index).intercept(new HttpInterceptor.HttpInterceptorChain() {
                @Override
                public HttpRequest request() {
                    return current;
                }

                @Override
                public HttpResponse proceed(HttpRequest next) throws IOException {
                    // Copies the retry count onto the request an interceptor passes on. A request
                    // rebuilt with toBuilder starts at 0, so without this it would lose the count.
                    next.maxRetries = current.maxRetries;
                    return Call.this.proceed(index + 1, next);
                }
            });
        }
        return execute(current);
    }

    private HttpResponse execute(HttpRequest request) throws IOException {
        // Attempts total retries + 1. With maxRetries 0 and retryOnConnectionFailure true, retries
        // is 1: attempt 0 fails, attempt 1 runs, and if it also fails its exception is thrown.
        int retries = request.maxRetries + (client.retryOnConnectionFailure ? 1 : 0);
        for (int attempt = 0; ; attempt++) {
            try {
                return connect(request);
            } catch (IOException e) {
                if (attempt >= retries) {
                    throw e;
                }
            }
        }
    }

    private HttpResponse connect(HttpRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        conn.setConnectTimeout(client.connectTimeoutMs);
        conn.setReadTimeout(client.readTimeoutMs);
        conn.setRequestMethod(request.method);
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        if (request.body != null) {
            conn.setDoOutput(true);
            // Set after the request's own headers, so the body's content type replaces any
            // Content-Type header.
            conn.setRequestProperty("Content-Type", request.body.contentType);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(request.body.content);
            } finally {
                out.close();
            }
        }
        int code = conn.getResponseCode();
        // A status of 400 or above is read from the error stream, which may be null; in that case
        // the response has no body.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        HttpResponseBody body = in == null ? null
                : new HttpResponseBody(conn.getContentType(), conn.getContentLength(), in);
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
            // HttpURLConnection reports the status line under a null key, which is skipped here.
            // Only the first value of a repeated header is kept.
            if (field.getKey() != null && !field.getValue().isEmpty()) {
                headers.put(field.getKey(), field.getValue().get(0));
            }
        }
        // The connection goes with the response so that close() can disconnect it.
        return new HttpResponse(code, request, new HttpHeaders(headers), body, conn);
    }
}
