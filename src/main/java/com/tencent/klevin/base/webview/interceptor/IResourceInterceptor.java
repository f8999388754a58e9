package com.tencent.klevin.base.webview.interceptor;

import android.net.Uri;

/**
 * Answers a page's resource request itself (a response), or leaves it to the network (null).
 */
public interface IResourceInterceptor {

    WebResourceResponse shouldInterceptRequest(String url);

    WebResourceResponse shouldInterceptRequest(Uri uri);
}
