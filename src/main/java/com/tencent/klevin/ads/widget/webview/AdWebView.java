/*
 * Wraps a configured WebViewHost as a PooledWebView, so the manager and pool can hand it out and
 * take it back; it declares nothing beyond its constructor.
 */
package com.tencent.klevin.ads.widget.webview;

import com.tencent.klevin.core.webview.WebViewProxy;
import com.tencent.klevin.core.webview.bridge.WebViewHost;

/**
 * Ad WebView
 */
public class AdWebView extends WebViewProxy implements PooledWebView {

    public AdWebView(WebViewHost host) {
        super(host);
    }
}
