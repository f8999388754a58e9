/*
 * Wraps a WebViewHost in the base proxy so IWebView calls are forwarded, and forwards getJsBridge
 * to the same wrapped host.
 */
package com.tencent.klevin.core.webview;

import com.tencent.klevin.base.webview.inner.InnerWebViewProxy;
import com.tencent.klevin.core.webview.bridge.JsBridge;
import com.tencent.klevin.core.webview.bridge.WebViewHost;

public class WebViewProxy extends InnerWebViewProxy implements WebViewHost {
    protected WebViewHost delegate;

    public WebViewProxy(WebViewHost webViewHost) {
        super(webViewHost);
        this.delegate = webViewHost;
        bindWebView(webViewHost);
    }

    @Override
    public JsBridge getJsBridge() {
        // Returns null when the proxy was built around a null host.
        WebViewHost webViewHost = this.delegate;
        if (webViewHost != null) {
            return webViewHost.getJsBridge();
        }
        return null;
    }
}
