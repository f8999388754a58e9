/*
 * Stand-in for the X5 renderer API (com.tencent.smtt), which is not rebuilt here: the members that the
 * SDK calls, doing nothing of a renderer. QbSdk reports no X5 core, so the SDK uses Android's WebView.
 */
package com.tencent.smtt.export.external.interfaces;

public class JsPromptResult {

    public void confirm() {
    }
}
