/*
 * Sits between the X5 WebView and the adapter's listener and interceptor. URL loads and finished
 * pages go to the listener, and each resource request goes to the interceptor before the engine.
 */
package com.tencent.klevin.base.webview.inner;

import com.tencent.klevin.base.webview.interceptor.IResourceInterceptor;
import com.tencent.klevin.base.webview.interceptor.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The X5 engine's WebViewClient: page events to the listener, resource requests to the interceptor first.
 */
public class InnerX5WebViewClient extends WebViewClient {

    volatile InnerWebViewListener listener;
    volatile IResourceInterceptor interceptor;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        InnerWebViewListener l = listener;
        if (l != null) {
            l.onOverrideUrlLoading(url);
        }
        // Returning false lets the WebView go on loading the URL itself; the listener is only told
        // about it.
        return false;
    }

    @Override
    public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        IResourceInterceptor i = interceptor;
        WebResourceResponse response = i != null ? i.shouldInterceptRequest(url) : null;
        // With no interceptor, or with a null answer, the request is left to the engine.
        if (response == null) {
            return super.shouldInterceptRequest(view, url);
        }
        // Only the mime type, encoding and stream are carried over; the status code and reason
        // phrase are not.
        return new com.tencent.smtt.export.external.interfaces.WebResourceResponse(
                response.getMimeType(), response.getEncoding(), response.getData());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        InnerWebViewListener l = listener;
        if (l != null) {
            l.onPageFinished(url);
        }
    }
}
