/*
 * Holds the settings that every call of a client reads: timeouts, the retry flag, an unmodifiable
 * interceptor list and the executor that runs enqueued calls. HttpClientBuilder gathers them, and
 * build() fixes them into a client. newBuilder goes the other way, so a derived client can add
 * interceptors or change timeouts while sharing the original's threads.
 */
package com.tencent.klevin.support.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * HTTP over HttpURLConnection; calls run on the client's worker threads, through its interceptors.
 */
public class HttpClient {

    final int connectTimeoutMs;
    final int readTimeoutMs;
    final boolean retryOnConnectionFailure;
    final List<HttpInterceptor> interceptors;
    final ExecutorService executor;

    public HttpClient() {
        this(new HttpClientBuilder());
    }

    private HttpClient(HttpClientBuilder builder) {
        connectTimeoutMs = builder.connectTimeoutMs;
        readTimeoutMs = builder.readTimeoutMs;
        retryOnConnectionFailure = builder.retryOnConnectionFailure;
        // Copied, so interceptors added to the builder after build() do not reach this client.
        interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        // A client given no executor makes a cached pool. Its daemon threads, named klevin-http,
        // do not keep the process alive.
        executor = builder.executor != null ? builder.executor : Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "klevin-http");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public Call newCall(HttpRequest request) {
        return new Call(this, request);
    }

    /** A builder with this client's settings, interceptors and threads. */
    public HttpClientBuilder newBuilder() {
        HttpClientBuilder builder = new HttpClientBuilder();
        builder.connectTimeoutMs = connectTimeoutMs;
        builder.readTimeoutMs = readTimeoutMs;
        builder.retryOnConnectionFailure = retryOnConnectionFailure;
        builder.interceptors.addAll(interceptors);
        // The executor is shared, not copied, so clients built from this builder run on the same
        // threads.
        builder.executor = executor;
        return builder;
    }

    public static class HttpClientBuilder {
        /**
         * Both timeouts default to 10000 ms, i.e. 10 seconds.
         */
        private int connectTimeoutMs = 10000;
        private int readTimeoutMs = 10000;
        private boolean retryOnConnectionFailure;
        private final List<HttpInterceptor> interceptors = new ArrayList<>();
        private ExecutorService executor;

        public HttpClientBuilder connectTimeout(long timeout, TimeUnit unit) {
            // For example, 30 SECONDS becomes 30000. HttpURLConnection reads 0 as no timeout.
            connectTimeoutMs = (int) unit.toMillis(timeout);
            return this;
        }

        public HttpClientBuilder readTimeout(long timeout, TimeUnit unit) {
            readTimeoutMs = (int) unit.toMillis(timeout);
            return this;
        }

        /** HttpURLConnection has no write timeout: a request body is written within the read timeout. */
        public HttpClientBuilder writeTimeout(long timeout, TimeUnit unit) {
            return this;
        }

        /** True: a request whose connection fails is tried once more. */
        public HttpClientBuilder retryOnConnectionFailure(boolean retry) {
            retryOnConnectionFailure = retry;
            return this;
        }

        public HttpClientBuilder addInterceptor(HttpInterceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public HttpClient build() {
            return new HttpClient(this);
        }
    }
}
