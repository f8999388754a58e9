/*
 * Receives plain messages, and JS requests with their result callbacks, from a
 * BaseWebViewListener.
 */
package com.tencent.klevin.core.webview.handler;

import com.tencent.klevin.core.webview.bridge.JsBridge.ResultCallback;
import com.tencent.klevin.core.webview.bridge.JsRequest;

public interface WebViewListener {
    void onMessage(String message);

    void onResult(JsRequest request, ResultCallback resultCallback);
}
