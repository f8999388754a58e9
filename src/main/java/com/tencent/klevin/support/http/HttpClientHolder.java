/*
 * Lazily creates one default HttpClient, using double-checked locking on the volatile field. A
 * client assigned to sharedClient beforehand is returned instead.
 */
package com.tencent.klevin.support.http;

/**
 * The client that the SDK's requests share.
 */
public class HttpClientHolder {

    public static volatile HttpClient sharedClient;

    public static HttpClient get() {
        if (sharedClient == null) {
            synchronized (HttpClientHolder.class) {
                if (sharedClient == null) {
                    sharedClient = new HttpClient();
                }
            }
        }
        return sharedClient;
    }
}
