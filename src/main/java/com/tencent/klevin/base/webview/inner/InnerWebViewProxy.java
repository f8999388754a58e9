/*
 * Forwards every IInnerWebView call unchanged to a delegate, which subclasses may replace through
 * bindWebView. Each method reads the delegate at call time, so after a swap all following calls go
 * to the new view.
 */
package com.tencent.klevin.base.webview.inner;

import android.view.View;

import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.base.webview.WebSettings;
import com.tencent.klevin.base.webview.interceptor.IResourceInterceptor;

/**
 * Hands every call on to the web view it wraps.
 */
public class InnerWebViewProxy implements IInnerWebView {

    /**
     * Not final, so bindWebView can replace it; nothing here checks it for null.
     */
    private IInnerWebView delegate;

    public InnerWebViewProxy(IInnerWebView delegate) {
        this.delegate = delegate;
    }

    /**
     * Swapping does not move the old delegate's listener, interceptor, view callback or settings,
     * and the old view is not destroyed. Callers must set these again on the new delegate, and
     * remove or destroy the old view themselves.
     */
    protected void bindWebView(IInnerWebView webView) {
        this.delegate = webView;
    }

    @Override
    public View getWebView() {
        // Returns the current delegate's view, so after a swap this returns a different View
        // instance than before.
        return delegate.getWebView();
    }

    @Override
    public void destroySafely() {
        delegate.destroySafely();
    }

    @Override
    public void loadUrl(String url) {
        delegate.loadUrl(url);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        delegate.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public WebSettings getWebSettings() {
        return delegate.getWebSettings();
    }

    @Override
    public void setViewCallback(IWebView.ViewCallback callback) {
        delegate.setViewCallback(callback);
    }

    @Override
    public void setInnerWebViewListener(InnerWebViewListener listener) {
        delegate.setInnerWebViewListener(listener);
    }

    @Override
    public void setResourceInterceptor(IResourceInterceptor interceptor) {
        delegate.setResourceInterceptor(interceptor);
    }

    @Override
    public void setWebViewLayerTypeSoft() {
        delegate.setWebViewLayerTypeSoft();
    }

    @Override
    public void disableLongClick() {
        delegate.disableLongClick();
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        delegate.setHorizontalScrollBarEnabled(enabled);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        delegate.setVerticalScrollBarEnabled(enabled);
    }
}
