/*
 * Creates a web view host and applies the SDK's common settings to it. When the "x5_enable"
 * feature is on in the registered ConfigStore, it tries the X5 web view first and falls back to
 * the Android one; otherwise it uses the Android one directly. Any failure, including a null host,
 * yields null, so callers must handle null.
 */
package com.tencent.klevin.ads.widget.web;

import android.content.Context;

import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.base.webview.WebSettings;
import com.tencent.klevin.config.ConfigStore;
import com.tencent.klevin.core.webview.WebViewFactory;
import com.tencent.klevin.core.webview.bridge.WebViewHost;

/**
 * 已做基础配置的 webview 构造器.
 *
 */
public class ConfiguredWebViewFactory extends WebViewFactory {
    public ConfiguredWebViewFactory(Context context) {
        super(context);
    }

    public WebViewHost createWebView() {
        return createWebViewPreferX5();
    }

    /**
     * Catches Throwable, so errors raised while loading a web view implementation are logged
     * rather than thrown.
     */
    protected WebViewHost createWebViewPreferX5() {

        WebViewHost webViewWrapper;
        try {
            ConfigStore configStore = ServiceRouter.getInstance().getService(ConfigStore.class);
            if (configStore != null && configStore.isFeatureEnabled("x5_enable")) {
                webViewWrapper = super.createX5WebView();
                if (webViewWrapper == null) {
                    webViewWrapper = super.createAndroidWebView();
                }
            } else {
                webViewWrapper = super.createAndroidWebView();
            }

            // Either creator can return null; settings are applied only to a real host.
            if (webViewWrapper == null) {
                return null;
            }

            WebSettings webSettings = webViewWrapper.getWebSettings();
            // Uses the context held by the base factory.
            WebSettingsConfigurator.configure(this.context, webSettings);
            return webViewWrapper;
        } catch (Throwable e) {
            KlevinLog.logException("KLEVINSDK_CommonWeb", "create webview failed: " + e.getMessage(), e);
        }

        return null;
    }
}
