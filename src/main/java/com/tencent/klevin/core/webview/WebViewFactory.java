/*
 * Builds a WebViewHost backed by either the system WebView or the X5 WebView, passing on the view
 * callback and resource interceptor when they are set. Both fields are protected and have no
 * setters here, so subclasses or same-package code must fill them before a create method runs.
 * Each create method returns null instead of throwing when construction fails.
 */
package com.tencent.klevin.core.webview;

import android.content.Context;

import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.base.webview.X5Util;
import com.tencent.klevin.base.webview.interceptor.IResourceInterceptor;
import com.tencent.klevin.core.webview.adapter.AndroidWebViewAdapter;
import com.tencent.klevin.core.webview.adapter.X5WebViewAdapter;
import com.tencent.klevin.core.webview.bridge.WebViewHost;

public class WebViewFactory {
    protected Context context;
    protected IResourceInterceptor resourceInterceptor;
    protected IWebView.ViewCallback viewCallback;

    public WebViewFactory(Context context) {
        this.context = context;
    }

    /**
     * Null fields skip their setter, leaving the adapter's own defaults.
     */
    protected WebViewHost createAndroidWebView() {
        try {
            AndroidWebViewAdapter androidWebViewAdapter = new AndroidWebViewAdapter(this.context);
            IWebView.ViewCallback callback = this.viewCallback;
            if (callback != null) {
                androidWebViewAdapter.setViewCallback(callback);
            }
            IResourceInterceptor interceptor = this.resourceInterceptor;
            if (interceptor != null) {
                androidWebViewAdapter.setResourceInterceptor(interceptor);
            }
            return androidWebViewAdapter;
        } catch (Exception ignored) {
            return null;
        }
    }

    public WebViewHost createX5WebView() {
        try {
            // Returns null when the X5 core is not initialized, so callers must handle null, for
            // example by falling back to createAndroidWebView.
            if (X5Util.isTbsCoreInited(this.context)) {
                X5WebViewAdapter x5WebViewAdapter = new X5WebViewAdapter(this.context);
                IWebView.ViewCallback callback = this.viewCallback;
                if (callback != null) {
                    x5WebViewAdapter.setViewCallback(callback);
                }
                IResourceInterceptor interceptor = this.resourceInterceptor;
                if (interceptor != null) {
                    x5WebViewAdapter.setResourceInterceptor(interceptor);
                }
                return x5WebViewAdapter;
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }
}
