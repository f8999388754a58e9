/*
 * Forwards the X5 WebView's loading progress to the listener that the adapter sets, after the
 * engine's own handling has run.
 */
package com.tencent.klevin.base.webview.inner;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * The X5 engine's WebChromeClient: progress to the listener.
 */
public class InnerX5WebChromeClient extends WebChromeClient {

    volatile InnerWebViewListener listener;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The field is read once so that a listener cleared on another thread can't become null
        // between the check and the call.
        InnerWebViewListener l = listener;
        if (l != null) {
            l.onProgressChanged(newProgress);
        }
    }
}
