/*
 * Forwards Android chrome callbacks to the InnerWebViewListener, converting the console message to
 * the SDK's own type. Each method reads the package-private volatile listener once into a local.
 * InnerAndroidWebViewAdapter sets that field when binding and when the listener changes.
 */
package com.tencent.klevin.base.webview.inner;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.klevin.base.webview.ConsoleMessage;

/**
 * Android's WebChromeClient: progress, title, console and file chooser to the listener.
 */
public class InnerAndroidWebChromeClient extends WebChromeClient {

    volatile InnerWebViewListener listener;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        InnerWebViewListener l = listener;
        if (l != null) {
            l.onProgressChanged(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        InnerWebViewListener l = listener;
        if (l != null) {
            l.onReceivedTitle(title);
        }
    }

    @Override
    public boolean onConsoleMessage(android.webkit.ConsoleMessage message) {
        InnerWebViewListener l = listener;
        if (l != null) {
            // The level is converted by constant name, so this relies on
            // ConsoleMessage.MessageLevel having the same names as Android's levels.
            l.onConsoleMessage(new ConsoleMessage(message.message(), message.sourceId(), message.lineNumber(),
                    ConsoleMessage.MessageLevel.valueOf(message.messageLevel().name())));
        }
        return super.onConsoleMessage(message);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        InnerWebViewListener l = listener;
        // With a listener, its return value decides whether the chooser is handled; without one,
        // the default behaviour applies. The params are first turned into a ready-made chooser
        // Intent.
        return l != null ? l.onShowFileChooser(callback, params.createIntent()) : super.onShowFileChooser(view, callback, params);
    }
}
