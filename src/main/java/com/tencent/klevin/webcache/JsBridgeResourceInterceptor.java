/*
 * Answers WebView requests for the configured bridge URL with local script: the cached download
 * when its stored URL equals the request, otherwise the copy bundled in assets. Either way it
 * calls preload, so a fresh copy is fetched for later pages. Requests for other URLs, or any
 * request when no bridge URL is configured, return null and go to the network.
 */
package com.tencent.klevin.webcache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.klevin.SdkManager;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.base.webview.interceptor.IResourceInterceptor;
import com.tencent.klevin.base.webview.interceptor.WebResourceResponse;
import com.tencent.klevin.config.ConfigStore;
import com.tencent.klevin.utils.AssetReader;

public class JsBridgeResourceInterceptor implements IResourceInterceptor {

    private WebResourceResponse interceptJsBridge(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // The URL is read from config on every request, so a changed value applies to the next
        // request.
        ConfigStore configStore = ServiceRouter.getInstance().getService(ConfigStore.class);
        String jsBridgeUrl = configStore != null ? configStore.getString("jsbridge_url") : null;

        if (TextUtils.isEmpty(jsBridgeUrl)) {
            return null;
        }

        if (TextUtils.equals(jsBridgeUrl, url)) {
            JsBridgeCache.JsBridgeInfo info = JsBridgeCache.getInstance().getJsBridgeInfo();
            if (info != null && info.isValid()) {
                String infoUrl = info.getUrl();
                // The cache must come from this same URL; content cached from an earlier
                // configured URL falls through to the asset.
                if (!TextUtils.isEmpty(infoUrl) && TextUtils.equals(infoUrl, url)) {
                    // 使用本地缓存的JsBridge内容
                    WebResourceResponse response = WebResourceUtils.createJsResponse(info.getContent(), "utf-8");
                    JsBridgeCache.getInstance().preload(); // 重新预热一次缓存
                    return response;
                }
            }

            // 使用assets中内置的JsBridge内容
            Context context = SdkManager.getInstance().getContext();
            String content = AssetReader.readAsset(context, "klevin/js/ad-interact-bridge.umd.js");
            WebResourceResponse response = null;
            // An empty or unreadable asset leaves the response null, so the WebView fetches the
            // bridge URL itself.
            if (!TextUtils.isEmpty(content)) {
                response = WebResourceUtils.createJsResponse(content, "utf-8");
            }
            KlevinLog.info("KLEVINSDK_webAd", "checkJsBridgeCache url: " + url + ", preload jsbridge: " + jsBridgeUrl);
            JsBridgeCache.getInstance().preload();
            return response;
        }
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        return interceptJsBridge(url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(Uri uri) {
        if (uri != null) {
            return interceptJsBridge(uri.toString());
        }
        return null;
    }
}
