/*
 * Asks each added interceptor in the order it was added and returns the first non-null answer. It
 * returns null when none answers or none was added.
 */
package com.tencent.klevin.base.webview.interceptor;

import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Several interceptors as one: the first that answers wins.
 */
public class WebResourceInterceptorList implements IResourceInterceptor {

    /**
     * A copy-on-write list, so adds made during a request don't disturb the loop running over it.
     */
    private final List<IResourceInterceptor> interceptors = new CopyOnWriteArrayList<>();

    public void addResourceInterceptor(IResourceInterceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        for (IResourceInterceptor interceptor : interceptors) {
            WebResourceResponse response = interceptor.shouldInterceptRequest(url);
            if (response != null) {
                return response;
            }
        }
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(Uri uri) {
        // A null Uri gets null; any other Uri goes by its string form.
        return uri == null ? null : shouldInterceptRequest(uri.toString());
    }
}
