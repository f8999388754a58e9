/*
 * Forwards Android page callbacks to the InnerWebViewListener and lets the IResourceInterceptor
 * answer resource requests before the default handling. Both fields are set by
 * InnerAndroidWebViewAdapter, and each method reads them once into locals.
 */
package com.tencent.klevin.base.webview.inner;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.klevin.base.webview.interceptor.IResourceInterceptor;
import com.tencent.klevin.base.webview.interceptor.WebResourceResponse;

/**
 * Android's WebViewClient: page events to the listener, resource requests to the interceptor first.
 */
public class InnerAndroidWebViewClient extends WebViewClient {

    volatile InnerWebViewListener listener;
    volatile IResourceInterceptor interceptor;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        InnerWebViewListener l = listener;
        if (l != null) {
            l.onOverrideUrlLoading(url);
        }
        // Returning false lets the WebView load the URL itself; the listener is only told of it
        // and cannot cancel it.
        return false;
    }

    // 新版系统的 shouldInterceptRequest(WebView, WebResourceRequest) 默认也会走到这里
    @Override
    public android.webkit.WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        IResourceInterceptor i = interceptor;
        WebResourceResponse response = i != null ? i.shouldInterceptRequest(url) : null;
        // A missing interceptor or a null answer falls back to the default handling, which loads
        // from the network.
        if (response == null) {
            return super.shouldInterceptRequest(view, url);
        }
        // The SDK's response is copied into the platform type field by field: MIME type, encoding
        // and data stream.
        android.webkit.WebResourceResponse result = new android.webkit.WebResourceResponse(
                response.getMimeType(), response.getEncoding(), response.getData());
        // The status is set only for a positive code; with 0 the platform response keeps its own
        // defaults. The platform requires a code from 100 to 599 and a non-empty reason phrase, so
        // an interceptor setting a code must supply both.
        if (response.getStatusCode() > 0) {
            result.setStatusCodeAndReasonPhrase(response.getStatusCode(), response.getReasonPhrase());
        }
        return result;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        InnerWebViewListener l = listener;
        if (l != null) {
            l.onPageStarted(url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        InnerWebViewListener l = listener;
        if (l != null) {
            l.onPageFinished(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        InnerWebViewListener l = listener;
        if (l != null) {
            l.onReceivedError(errorCode, description, failingUrl);
        }
    }
}
