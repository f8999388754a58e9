/*
 * Builds the ad web view. It creates a host that prefers X5, turns off the wide viewport, forces
 * software layering, disables long-press and both scrollbars, and wraps the result in an
 * AdWebView.
 */
package com.tencent.klevin.ads.widget.webview;

import android.content.Context;

import com.tencent.klevin.ads.widget.web.ConfiguredWebViewFactory;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.core.webview.bridge.WebViewHost;

public class AdWebViewFactory extends ConfiguredWebViewFactory {

    public AdWebViewFactory(Context context) {
        super(context);
    }

    @Override
    public PooledWebView createWebView() {
        WebViewHost webView = null;
        AdWebView adWebView = null;
        // Any Throwable during creation or setup is logged and swallowed. The caller then gets
        // null and must check for it, and a host created before the failure is never wrapped.
        try {
            webView = createWebViewPreferX5();
            webView.getWebSettings().setUseWideViewPort(false);
            webView.setWebViewLayerTypeSoft();
            // 移除长按操作
            webView.disableLongClick();
            // 隐藏系统自带的滚动条
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            // 统一包装为AdWebView
            adWebView = new AdWebView(webView);
        }  catch (Throwable e) {
            KlevinLog.e("KLEVINSDK_WebAd","create webview failed: " + e.getMessage(), e);
            e.printStackTrace();
        }

        // Null when creation or any setup step above threw.
        return adWebView;
    }
}
