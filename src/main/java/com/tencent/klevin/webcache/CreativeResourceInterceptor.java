/*
 * Serves a WebView request from the ad's locally stored creative file when the requested URL
 * equals the ad's creative URL and that file exists. Any other request gets null, so it loads
 * normally. Both interceptor overloads go through one matcher; the Uri form is first turned into
 * its string.
 */
package com.tencent.klevin.webcache;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.webview.interceptor.IResourceInterceptor;
import com.tencent.klevin.base.webview.interceptor.WebResourceResponse;

public class CreativeResourceInterceptor implements IResourceInterceptor {

    private AdInfo adInfo;

    public CreativeResourceInterceptor(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    /**
     * Returns null for a missing ad, an empty URL, a non-matching URL or an absent file. The
     * comparison is exact, so a URL that differs only in case or query string does not match.
     */
    private WebResourceResponse interceptCreative(String url) {
        if (adInfo == null || TextUtils.isEmpty(url)) {
            return null;
        }

        if (TextUtils.equals(url, adInfo.getCreativeUrl())) {
            // 判断文件是否存在
            if (adInfo.isCreativeFileExists()) {
                return WebResourceUtils.createFileResponse(adInfo.getCreativeLocalFile());
            }
        }
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        return interceptCreative(url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(Uri uri) {
        if (uri != null) {
            return interceptCreative(uri.toString());
        }
        return null;
    }
}
