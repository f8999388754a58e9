package com.tencent.klevin.support.http;

import java.io.IOException;

/**
 * Sees each call of a client on its way: may change the request, and the response that comes back.
 */
public interface HttpInterceptor {

    HttpResponse intercept(HttpInterceptorChain chain) throws IOException;

    interface HttpInterceptorChain {
        HttpRequest request();

        /** Hands the request on to the next interceptor, and in the end to the network. */
        HttpResponse proceed(HttpRequest request) throws IOException;
    }
}
