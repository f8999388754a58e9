package com.tencent.klevin.base.webview.inner;

import android.view.View;

import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.base.webview.WebSettings;
import com.tencent.klevin.base.webview.interceptor.IResourceInterceptor;

/**
 * A web view of either engine, as the SDK drives it.
 */
public interface IInnerWebView {

    /** The engine's view, to add to a layout. */
    View getWebView();

    /** Takes the view out of its parent and destroys it. */
    void destroySafely();

    void loadUrl(String url);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    WebSettings getWebSettings();

    void setViewCallback(IWebView.ViewCallback callback);

    void setInnerWebViewListener(InnerWebViewListener listener);

    /** Answers the page's resource requests first (null: all go to the network). */
    void setResourceInterceptor(IResourceInterceptor interceptor);

    void setWebViewLayerTypeSoft();

    void disableLongClick();

    void setHorizontalScrollBarEnabled(boolean enabled);

    void setVerticalScrollBarEnabled(boolean enabled);
}
