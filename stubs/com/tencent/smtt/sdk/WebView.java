/*
 * Stand-in for the X5 renderer API (com.tencent.smtt), which is not rebuilt here: the members that the
 * SDK calls, doing nothing of a renderer. QbSdk reports no X5 core, so the SDK uses Android's WebView.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

    private final WebSettings settings = new WebSettings();

    public WebView(Context context) {
        super(context);
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void addJavascriptInterface(Object object, String name) {
    }

    public void loadUrl(String url) {
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    }

    public void setWebViewClient(WebViewClient client) {
    }

    public void setWebChromeClient(WebChromeClient client) {
    }

    public void destroy() {
    }
}
