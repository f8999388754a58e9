package com.tencent.klevin.core.webview.url;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.webview.IWebView;

/**
 * Opens the links of a page that a web view can't show (app schemes such as market: or tel:) in the app that
 * handles them; web links stay in the view.
 */
public class UrlHandler {

    private final IWebView webView;

    public UrlHandler(IWebView webView) {
        this.webView = webView;
    }

    public void handleUrl(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        String scheme = uri == null ? null : uri.getScheme();
        if (scheme == null || scheme.startsWith("http") || "about".equals(scheme) || "javascript".equals(scheme)) {
            return;
        }
        try {
            webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            KlevinLog.warn("KLEVIN_UrlHandler", "no app for " + url);
        }
    }
}
