/*
 * Wraps an X5 WebView behind IInnerWebView. The constructor creates the view with JavaScript on,
 * plus a WebSettings whose every setter writes straight to the engine's settings. The listener and
 * interceptor live in the adapter and are copied into the clients both when a client is bound and
 * when either is set later, so setters and binding can come in any order. The constructor binds no
 * client, so page events, progress and interception only work once a subclass calls
 * bindWebViewClient and bindWebChromeClient. Layout notices reach the view callback through the
 * nested X5WebView.
 */
package com.tencent.klevin.base.webview.inner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.base.webview.WebSettings;
import com.tencent.klevin.base.webview.interceptor.IResourceInterceptor;
import com.tencent.smtt.sdk.WebView;

/**
 * IInnerWebView on the X5 engine's WebView.
 */
public class InnerX5WebViewAdapter implements IInnerWebView {

    /**
     * Created in the constructor and kept for the adapter's whole life; getWebView hands out this
     * same view.
     */
    protected final X5WebView webView;
    private final WebSettings webSettings;
    private InnerX5WebViewClient webViewClient;
    private InnerX5WebChromeClient chromeClient;
    private InnerWebViewListener listener;
    private IResourceInterceptor interceptor;

    public InnerX5WebViewAdapter(Context context) {
        webView = new X5WebView(context);
        // Held in a final local so that the anonymous WebSettings below can reach the engine's
        // settings.
        final com.tencent.smtt.sdk.WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        // Nothing is stored here: each call takes effect on the engine at once, so a setting
        // applies whenever it is set.
        webSettings = new WebSettings() {
            @Override
            public void setUseWideViewPort(boolean use) {
                ws.setUseWideViewPort(use);
            }

            @Override
            public void setAllowFileAccess(boolean allow) {
                ws.setAllowFileAccess(allow);
            }

            @Override
            public void setAppCacheEnabled(boolean enabled) {
                ws.setAppCacheEnabled(enabled);
            }

            @Override
            public void setAppCachePath(String path) {
                ws.setAppCachePath(path);
            }

            @Override
            public void setAppCacheMaxSize(long size) {
                ws.setAppCacheMaxSize(size);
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
     * Copies the current listener and interceptor into the client before attaching it, so a client
     * bound later still gets values set earlier. Binding a new client leaves the old one holding
     * its old values.
     */
    protected void bindWebViewClient(InnerX5WebViewClient client) {
        webViewClient = client;
        client.listener = listener;
        client.interceptor = interceptor;
        webView.setWebViewClient(client);
    }

    protected void bindWebChromeClient(InnerX5WebChromeClient client) {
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
        // Detaches the view from its parent first, so no layout keeps a destroyed view. A view
        // without a ViewGroup parent goes straight to destroy.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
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
        // This reaches the nested class's private field, which Java allows from the outer class.
        webView.viewCallback = callback;
    }

    @Override
    public void setInnerWebViewListener(InnerWebViewListener listener) {
        // The listener is stored as well as pushed, so a client bound after this call also
        // receives it.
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
        // Only the page client asks for resources, so the chrome client gets no interceptor.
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
        // Returning true marks each long click as handled, so View shows no context menu for it.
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

    /** The X5 WebView as an IWebView, telling its view callback of each layout. */
    protected static class X5WebView extends WebView implements IWebView {
        private volatile IWebView.ViewCallback viewCallback;

        public X5WebView(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Layout finishes first so that the callback sees the view's final bounds.
            super.onLayout(changed, l, t, r, b);
            // Read into a local so that a callback cleared on another thread can't cause a call on
            // null.
            IWebView.ViewCallback callback = viewCallback;
            if (callback != null) {
                callback.onLayout();
            }
        }
    }
}
