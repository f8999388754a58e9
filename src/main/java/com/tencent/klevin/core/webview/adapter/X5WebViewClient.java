/*
 * Passes each URL the X5 WebView asks about to the UrlHandler, if one is set, then still lets the
 * parent decide whether loading is overridden.
 */
package com.tencent.klevin.core.webview.adapter;

import com.tencent.klevin.base.webview.inner.InnerX5WebViewClient;
import com.tencent.klevin.core.webview.url.UrlHandler;
import com.tencent.smtt.sdk.WebView;

public class X5WebViewClient extends InnerX5WebViewClient {
    private UrlHandler urlHandler;

    public void setUrlHandler(UrlHandler urlHandler) {
        this.urlHandler = urlHandler;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        UrlHandler handler = this.urlHandler;
        if (handler != null) {
            handler.handleUrl(url);
        }
        // The handler's call has no effect on the returned value.
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
