/*
 * Engine-neutral subset of web view settings, so callers configure either engine's view through
 * one type. Each implementation decides how, or whether, to apply each setting.
 */
package com.tencent.klevin.base.webview;

/**
 * The settings of either engine's web view that the SDK sets.
 */
public interface WebSettings {

    void setUseWideViewPort(boolean use);

    void setAllowFileAccess(boolean allow);

    void setAppCacheEnabled(boolean enabled);

    void setAppCachePath(String path);

    void setAppCacheMaxSize(long size);

    void setDatabaseEnabled(boolean enabled);

    void setDatabasePath(String path);

    void setGeolocationEnabled(boolean enabled);

    void setGeolocationDatabasePath(String path);

    void setDomStorageEnabled(boolean enabled);

    void setUserAgentString(String ua);
}
