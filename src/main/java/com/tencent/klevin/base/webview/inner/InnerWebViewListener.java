/*
 * Engine-neutral page callbacks that the web view clients forward to the SDK. The Android clients
 * shown call every method except onLeftApplication and openFileChooser.
 */
package com.tencent.klevin.base.webview.inner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.tencent.klevin.base.webview.ConsoleMessage;

/**
 * Page events of a web view, from its clients.
 */
public interface InnerWebViewListener {

    void onPageFinished(String url);

    void onPageStarted(String url, Bitmap favicon);

    void onOverrideUrlLoading(String url);

    void onProgressChanged(int newProgress);

    void onReceivedError(int errorCode, String description, String failingUrl);

    void onConsoleMessage(ConsoleMessage message);

    void onReceivedTitle(String title);

    void onLeftApplication();

    /**
     * The result goes back to the WebView. Returning true commits the implementer to delivering a
     * result through the callback.
     */
    boolean onShowFileChooser(ValueCallback<Uri[]> callback, Intent intent);

    void openFileChooser(ValueCallback<Uri> callback, Intent intent);
}
