/*
 * Wraps the system WebView and wires its clients: the chrome client gets the JsBridge, the web
 * view client gets the UrlHandler, and on API 17 and up a JavaScript object named
 * KlevinJBInterface forwards notice calls to the same bridge.
 */
package com.tencent.klevin.core.webview.adapter;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.tencent.klevin.base.webview.inner.InnerAndroidWebViewAdapter;
import com.tencent.klevin.core.webview.bridge.JsBridge;
import com.tencent.klevin.core.webview.bridge.WebViewHost;
import com.tencent.klevin.core.webview.url.UrlHandler;

public class AndroidWebViewAdapter extends InnerAndroidWebViewAdapter implements WebViewHost {
    /**
     * Field initializers run after the super constructor, so the parent's webView is already set
     * when the bridge and UrlHandler are built on it.
     */
    private final JsBridge jsBridge = new JsBridge(this.webView);
    private final AndroidChromeClient chromeClient = new AndroidChromeClient();
    private final UrlHandler urlHandler = new UrlHandler(this.webView);
    private final AndroidWebViewClient webViewClient = new AndroidWebViewClient();

    public AndroidWebViewAdapter(Context context) {
        super(context);
        this.chromeClient.setJsBridge(this.jsBridge);
        this.webViewClient.setUrlHandler(this.urlHandler);
        bindWebViewClient(this.webViewClient);
        bindWebChromeClient(this.chromeClient);
        // Below API 17 messages come through the prompt path in AndroidChromeClient instead;
        // @JavascriptInterface makes notice callable from page scripts on newer levels.
        if (Build.VERSION.SDK_INT > 16) {
            this.webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void notice(String message) {
                    AndroidWebViewAdapter.this.jsBridge.handleJsMessage(message);
                }
            }, "KlevinJBInterface");
        }
    }

    @Override
    public JsBridge getJsBridge() {
        return this.jsBridge;
    }
}
