/*
 * Process-wide singleton that decides whether web views come from a WebViewPool or are built fresh
 * each time. init reads the "webview_pool" feature flag from the ConfigStore service and then
 * creates or tears down the pool to match. obtainWebView and releaseWebView route to the pool
 * while it is enabled; otherwise they create a view directly and destroy it on release. All three
 * public methods lock the instance, so switching the pool cannot interleave with obtaining or
 * releasing.
 */
package com.tencent.klevin.ads.widget.webview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.klevin.SdkManager;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.ConfigStore;

/**
 * WebViewManager manage the webview
 */
public class WebViewManager {

    private Context appContext;
    private volatile WebViewPool webViewPool;
    private volatile boolean poolEnabled = false;

    private static final class SingletonHolder {
        private static final WebViewManager INSTANCE = new WebViewManager();
    }

    public static WebViewManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PooledWebView createWebView(Context context) {
        return new AdWebViewFactory(context).createWebView();
    }

    /**
     * init can be called again and reconciles state: a live pool is destroyed once the flag is
     * off, and a pool is created only when none exists yet. A null context falls back to the SDK
     * manager's stored context.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            appContext = SdkManager.getInstance().getContext();
        } else {
            appContext = context.getApplicationContext();
        }
        // This local shadows the field, so the field changes only after the pool has been created
        // or torn down. If the ConfigStore service is missing, the pool counts as disabled.
        boolean poolEnabled = false;
        ConfigStore configStore = ServiceRouter.getInstance().getService(ConfigStore.class);
        if (configStore != null) {
            poolEnabled = configStore.isFeatureEnabled("webview_pool");
        }
        if (!poolEnabled && webViewPool != null) {
            webViewPool.destroyAll();
            webViewPool = null;
        } else if (poolEnabled && webViewPool == null) {
            webViewPool = new WebViewPool();
            webViewPool.init(appContext);
        }
        this.poolEnabled = poolEnabled;
    }

    /**
     * Before init, poolEnabled is false, so a fresh view is built. Either path can return null
     * when the factory fails.
     */
    public synchronized PooledWebView obtainWebView(Context context) {
        if (poolEnabled && webViewPool != null) {
            return webViewPool.obtainWebView(context);
        } else {
            return createWebView(context);
        }
    }

    public synchronized void releaseWebView(PooledWebView webView) {
        if (poolEnabled && webViewPool != null) {
            webViewPool.releaseWebView(webView, appContext);
        } else {
            destroyWebView(webView);
        }
    }

    /**
     * Detaches the inner view from its parent before destroying the host; a null view is ignored.
     */
    private void destroyWebView(PooledWebView webView) {
        if (webView != null) {
            View innerWebView = webView.getWebView();
            if (innerWebView != null) {
                ViewParent parent = innerWebView.getParent();
                if (parent != null && parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(innerWebView);
                }
            }

            webView.destroySafely();
        }
    }
}
