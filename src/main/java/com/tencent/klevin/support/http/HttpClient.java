package com.tencent.klevin.support.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP over HttpURLConnection; calls run on the client's worker threads.
 */
public class HttpClient {

    final int connectTimeoutMs = 10000;
    final int readTimeoutMs = 10000;
    final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "klevin-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    public Call newCall(HttpRequest request) {
        return new Call(this, request);
    }
}
