package com.tencent.klevin.core.webview.bridge;

import com.tencent.klevin.base.webview.inner.IInnerWebView;

/**
 * A web view with its JS bridge.
 */
public interface WebViewHost extends IInnerWebView {

    JsBridge getJsBridge();
}
