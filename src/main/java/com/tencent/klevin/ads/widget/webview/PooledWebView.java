package com.tencent.klevin.ads.widget.webview;

import com.tencent.klevin.webkit.core.api.WebViewHost;

public interface PooledWebView extends WebViewHost {

}
