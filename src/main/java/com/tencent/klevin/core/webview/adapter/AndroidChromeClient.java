/*
 * Chrome client for the system WebView that passes page JavaScript messages and page-load
 * completion to the JsBridge set on it; with no bridge set it acts as its parent.
 */
package com.tencent.klevin.core.webview.adapter;

import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.tencent.klevin.base.webview.inner.InnerAndroidWebChromeClient;
import com.tencent.klevin.core.webview.bridge.JsBridge;

public class AndroidChromeClient extends InnerAndroidWebChromeClient {
    private JsBridge jsBridge;

    public void setJsBridge(JsBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    // On API 16 and below, JS messages arrive through prompt() instead of a JavascriptInterface
    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        // Only a prompt whose message is the marker "_klevinjb" is claimed, and its defaultValue
        // carries the payload; returning false for every other prompt leaves normal prompt
        // handling in place.
        if (this.jsBridge == null || Build.VERSION.SDK_INT > 16 || !"_klevinjb".equals(message)) {
            return false;
        }
        this.jsBridge.handleJsMessage(defaultValue);
        // Confirming the result completes the prompt call on the JavaScript side.
        jsPromptResult.confirm();
        return true;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        // Fires only once progress reaches 100; lower values go to the parent alone.
        if (newProgress >= 100) {
            JsBridge bridge = this.jsBridge;
            if (bridge != null) {
                bridge.onPageLoaded();
            }
        }
    }
}
