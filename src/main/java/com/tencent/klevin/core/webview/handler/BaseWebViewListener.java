/*
 * Base for request handlers that forward results and messages to an optional WebViewListener;
 * handleRequest is left to subclasses, and each helper does nothing when its target is null.
 */
package com.tencent.klevin.core.webview.handler;

import com.tencent.klevin.core.webview.bridge.JsBridge.ResultCallback;
import com.tencent.klevin.core.webview.bridge.JsRequest;

public abstract class BaseWebViewListener implements WebViewRequestHandler {
    private WebViewListener listener;

    public void setListener(WebViewListener webViewListener) {
        this.listener = webViewListener;
    }

    /**
     * The callback is passed through unchanged, so the listener decides when to answer the
     * request.
     */
    protected void dispatchResult(JsRequest request, ResultCallback resultCallback) {
        WebViewListener webViewListener = this.listener;
        if (webViewListener != null) {
            webViewListener.onResult(request, resultCallback);
        }
    }

    protected void dispatchMessage(String message) {
        WebViewListener webViewListener = this.listener;
        if (webViewListener != null) {
            webViewListener.onMessage(message);
        }
    }

    /**
     * A null callback is ignored, so handlers can call this without checking first.
     */
    protected void invokeCallback(ResultCallback resultCallback, Object obj) {
        if (resultCallback != null) {
            resultCallback.onResult(obj);
        }
    }
}
