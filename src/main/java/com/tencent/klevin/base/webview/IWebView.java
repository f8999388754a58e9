package com.tencent.klevin.base.webview;

import android.content.Context;

/**
 * The raw web view of either engine (Android's or X5): what the JS bridge and the URL handler use of it.
 */
public interface IWebView {

    void addJavascriptInterface(Object object, String name);

    /** Loads a page, or runs a "javascript:" URL in the page. */
    void loadUrl(String url);

    Context getContext();

    /** Told when the view has been laid out. */
    interface ViewCallback {
        void onLayout();
    }
}
