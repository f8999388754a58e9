/*
 * Adapts Android's WebView to IInnerWebView. It creates the view with JavaScript on, exposes its
 * settings through the SDK's WebSettings, and installs clients that forward events to a listener.
 * The listener and interceptor are kept here as well as in the clients. Whichever comes first,
 * binding a client or calling a setter, the other step still hands the value on. Subclasses call
 * the bind methods to install their clients.
 */
package com.tencent.klevin.base.webview.inner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.base.webview.WebSettings;
import com.tencent.klevin.base.webview.interceptor.IResourceInterceptor;

/**
 * IInnerWebView on Android's own WebView.
 */
public class InnerAndroidWebViewAdapter implements IInnerWebView {

    protected final AndroidWebView webView;
    private final WebSettings webSettings;
    private InnerAndroidWebViewClient webViewClient;
    private InnerAndroidWebChromeClient chromeClient;
    private InnerWebViewListener listener;
    private IResourceInterceptor interceptor;

    public InnerAndroidWebViewAdapter(Context context) {
        webView = new AndroidWebView(context);
        final android.webkit.WebSettings ws = webView.getSettings();
        // 页面与 JS bridge 依赖 JavaScript
        ws.setJavaScriptEnabled(true);
        // Wraps the platform settings captured above. A single instance is created per adapter,
        // and getWebSettings returns it each time.
        webSettings = new WebSettings() {
            @Override
            public void setUseWideViewPort(boolean use) {
                ws.setUseWideViewPort(use);
            }

            @Override
            public void setAllowFileAccess(boolean allow) {
                ws.setAllowFileAccess(allow);
            }

            // AppCache 已从系统 WebView 中移除（API 33），以下三项不做处理
            @Override
            public void setAppCacheEnabled(boolean enabled) {
            }

            @Override
            public void setAppCachePath(String path) {
            }

            @Override
            public void setAppCacheMaxSize(long size) {
            }

            @Override
            public void setDatabaseEnabled(boolean enabled) {
                ws.setDatabaseEnabled(enabled);
            }

            @Override
            public void setDatabasePath(String path) {
                ws.setDatabasePath(path);
            }

            @Override
            public void setGeolocationEnabled(boolean enabled) {
                ws.setGeolocationEnabled(enabled);
            }

            @Override
            public void setGeolocationDatabasePath(String path) {
                ws.setGeolocationDatabasePath(path);
            }

            @Override
            public void setDomStorageEnabled(boolean enabled) {
                ws.setDomStorageEnabled(enabled);
            }

            @Override
            public void setUserAgentString(String ua) {
                ws.setUserAgentString(ua);
            }
        };
    }

    /**
     * Copies the current listener and interceptor into the client before installing it, so values
     * set before binding are kept. Later setter calls update the client through the stored
     * reference.
     */
    protected void bindWebViewClient(InnerAndroidWebViewClient client) {
        webViewClient = client;
        client.listener = listener;
        client.interceptor = interceptor;
        webView.setWebViewClient(client);
    }

    /**
     * Works like bindWebViewClient, except that the chrome client takes no interceptor.
     */
    protected void bindWebChromeClient(InnerAndroidWebChromeClient client) {
        chromeClient = client;
        client.listener = listener;
        webView.setWebChromeClient(client);
    }

    @Override
    public View getWebView() {
        return webView;
    }

    @Override
    public void destroySafely() {
        // The view is detached from its parent first, then loading is stopped and children are
        // removed before destroy. WebView allows no further calls after destroy.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public WebSettings getWebSettings() {
        return webSettings;
    }

    @Override
    public void setViewCallback(IWebView.ViewCallback callback) {
        // Sets the field on the nested view directly; its onLayout reads it on each layout.
        webView.viewCallback = callback;
    }

    @Override
    public void setInnerWebViewListener(InnerWebViewListener listener) {
        // Stored even when no client is bound yet, so a later bind passes it on. Passing null
        // clears it in both clients.
        this.listener = listener;
        if (webViewClient != null) {
            webViewClient.listener = listener;
        }
        if (chromeClient != null) {
            chromeClient.listener = listener;
        }
    }

    @Override
    public void setResourceInterceptor(IResourceInterceptor interceptor) {
        // Only the view client takes the interceptor; a client bound later gets it from
        // bindWebViewClient.
        this.interceptor = interceptor;
        if (webViewClient != null) {
            webViewClient.interceptor = interceptor;
        }
    }

    @Override
    public void setWebViewLayerTypeSoft() {
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void disableLongClick() {
        webView.setLongClickable(false);
        // Consumes every long click by returning true, so the WebView's default long-press
        // handling does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        webView.setHorizontalScrollBarEnabled(enabled);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        webView.setVerticalScrollBarEnabled(enabled);
    }

    /** Android's WebView as an IWebView, telling its view callback of each layout. */
    protected static class AndroidWebView extends WebView implements IWebView {
        /**
         * onLayout reads this once into a local, so a change between the check and the call cannot
         * lead to a null dereference.
         */
        private volatile IWebView.ViewCallback viewCallback;

        public AndroidWebView(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The callback runs after super.onLayout, so the view's new bounds are already set
            // when it is told.
            super.onLayout(changed, l, t, r, b);
            IWebView.ViewCallback callback = viewCallback;
            if (callback != null) {
                callback.onLayout();
            }
        }
    }
}
