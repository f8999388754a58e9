/*
 * Stand-in for the X5 renderer API (com.tencent.smtt), which is not rebuilt here: the members that the
 * SDK calls, doing nothing of a renderer. QbSdk reports no X5 core, so the SDK uses Android's WebView.
 */
package com.tencent.smtt.sdk;

public class WebSettings {

    public void setJavaScriptEnabled(boolean enabled) {
    }

    public void setUseWideViewPort(boolean use) {
    }

    public void setAllowFileAccess(boolean allow) {
    }

    public void setAppCacheEnabled(boolean enabled) {
    }

    public void setAppCachePath(String path) {
    }

    public void setAppCacheMaxSize(long size) {
    }

    public void setDatabaseEnabled(boolean enabled) {
    }

    public void setDatabasePath(String path) {
    }

    public void setGeolocationEnabled(boolean enabled) {
    }

    public void setGeolocationDatabasePath(String path) {
    }

    public void setDomStorageEnabled(boolean enabled) {
    }

    public void setUserAgentString(String ua) {
    }
}
