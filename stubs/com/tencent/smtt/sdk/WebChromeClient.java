/*
 * Stand-in for the X5 renderer API (com.tencent.smtt), which is not rebuilt here: the members that the
 * SDK calls, doing nothing of a renderer. QbSdk reports no X5 core, so the SDK uses Android's WebView.
 */
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;

public class WebChromeClient {

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
