/*
 * Wraps the X5 WebView and wires its clients: the web view client gets the UrlHandler, the chrome
 * client gets the JsBridge, and on API 17 and up a JavaScript object named KlevinJBInterface
 * forwards notice calls to the same bridge.
 */
package com.tencent.klevin.core.webview.adapter;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.tencent.klevin.base.webview.inner.InnerX5WebViewAdapter;
import com.tencent.klevin.core.webview.bridge.JsBridge;
import com.tencent.klevin.core.webview.bridge.WebViewHost;
import com.tencent.klevin.core.webview.url.UrlHandler;

public class X5WebViewAdapter extends InnerX5WebViewAdapter implements WebViewHost {
    /**
     * Field initializers run after the super constructor, so the parent's webView is already set
     * when the bridge and UrlHandler are built on it.
     */
    private final JsBridge jsBridge = new JsBridge(this.webView);
    private final X5ChromeClient chromeClient = new X5ChromeClient();
    private final UrlHandler urlHandler = new UrlHandler(this.webView);
    private final X5WebViewClient webViewClient = new X5WebViewClient();

    public X5WebViewAdapter(Context context) {
        super(context);
        this.webViewClient.setUrlHandler(this.urlHandler);
        this.chromeClient.setJsBridge(this.jsBridge);
        bindWebViewClient(this.webViewClient);
        bindWebChromeClient(this.chromeClient);
        // Below API 17 messages come through the prompt path in X5ChromeClient instead; the
        // annotated notice method serves newer levels.
        if (Build.VERSION.SDK_INT > 16) {
            this.webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void notice(String message) {
                    X5WebViewAdapter.this.jsBridge.handleJsMessage(message);
                }
            }, "KlevinJBInterface");
        }
    }

    @Override
    public JsBridge getJsBridge() {
        return this.jsBridge;
    }
}
