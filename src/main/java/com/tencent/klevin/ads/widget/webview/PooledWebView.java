/*
 * Marker interface for WebViewHost instances that the pool and manager hand out and take back; it
 * adds no methods.
 */
package com.tencent.klevin.ads.widget.webview;

import com.tencent.klevin.core.webview.bridge.WebViewHost;

public interface PooledWebView extends WebViewHost {

}
