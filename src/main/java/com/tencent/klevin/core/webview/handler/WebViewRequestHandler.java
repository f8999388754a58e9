/*
 * Contract for code that serves one JsRequest, given the bridge, the web view and a callback
 * through which the result goes back.
 */
package com.tencent.klevin.core.webview.handler;

import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.core.webview.bridge.JsBridge;
import com.tencent.klevin.core.webview.bridge.JsBridge.ResultCallback;
import com.tencent.klevin.core.webview.bridge.JsRequest;

public interface WebViewRequestHandler {
    void handleRequest(JsBridge jsBridge, JsRequest request, IWebView webView, ResultCallback resultCallback);
}
