/*
 * Tells the page whether the current ad carries video, judged only by whether AdInfo has video
 * info. The reply is built without reading the request payload:
 * {"code":0,"msg":"success","para":{"is_video":1 or 0}}.
 */
package com.tencent.klevin.ads.widget.jsbridge.handler;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.core.webview.bridge.JsBridge;
import com.tencent.klevin.core.webview.bridge.JsRequest;
import com.tencent.klevin.core.webview.handler.WebViewRequestHandler;
import com.tencent.klevin.utils.JsonBuilder;

import org.json.JSONObject;

public class IsVideoAdHandler implements WebViewRequestHandler {
    private AdInfo adInfo;

    public IsVideoAdHandler(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public void handleRequest(JsBridge jsBridge, JsRequest request, IWebView iWebView,
                              JsBridge.ResultCallback callback) {
        // Only a null request is rejected; request.data is never consulted.
        if (request == null) {
            return;
        }

        // A null adInfo counts as not being a video ad.
        boolean isVideoAd = adInfo != null && adInfo.getVideoInfo() != null;
        JSONObject para = JsonBuilder.create()
                .put("is_video", isVideoAd ? 1 : 0)
                .build();
        JSONObject result = JsonBuilder.create().put("code", 0)
                .put("msg", "success")
                .put("para", para)
                .build();
        if (callback != null) {
            // Exceptions thrown by the callback itself are caught and logged, so they don't
            // propagate back into the bridge.
            try {
                callback.onResult(result);
            } catch (Exception e) {
                KlevinLog.error("KLEVIN_JsWebView", "handle is_videoAd failed, error: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

}
