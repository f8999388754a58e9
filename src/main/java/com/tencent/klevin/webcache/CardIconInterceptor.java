/*
 * Serves the ad's iCard icon from a local file when a web page requests exactly the icon URL held
 * in the ad info. Both request overloads funnel into one lookup. Any mismatch, missing data or
 * unreadable file returns null instead of a response.
 */
package com.tencent.klevin.webcache;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.webview.interceptor.IResourceInterceptor;
import com.tencent.klevin.base.webview.interceptor.WebResourceResponse;

import java.io.File;

/**
 * Intercept the icard icon resource in web page and get it from local cache.
 */
public class CardIconInterceptor implements IResourceInterceptor {

    private AdInfo adInfo;

    public CardIconInterceptor(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        return loadIconResponse(url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(Uri uri) {
        // A null URI returns null rather than throwing.
        return uri == null ? null : loadIconResponse(uri.toString());
    }

    private WebResourceResponse loadIconResponse(String url) {
        AdInfo info = this.adInfo;
        if (info == null || TextUtils.isEmpty(url)) {
            return null;
        }

        AdICardInfo iCardInfo = info.getICardInfo();
        // Only an exact string match is served; e.g. the same icon URL with an extra query
        // parameter is not intercepted.
        if (iCardInfo == null || TextUtils.isEmpty(iCardInfo.getIconUrl())
                || !TextUtils.equals(url, iCardInfo.getIconUrl())) {
            return null;
        }

        // 优先读取icard icon的缓存
        String cachePath = iCardInfo.getLocalIconFilePath();
        if (TextUtils.isEmpty(cachePath)) {
            return null;
        }

        // The file must both exist and be readable; otherwise null is returned rather than an
        // error.
        File file = new File(cachePath);
        if (file.exists() && file.canRead()) {
            KlevinLog.info("KLEVINSDK_webcache", "find local icard icon cache");
            return WebResourceUtils.createFileResponse(file.getAbsolutePath());
        }

        return null;
    }
}
