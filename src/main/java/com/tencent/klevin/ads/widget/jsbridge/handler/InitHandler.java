/*
 * Answers the page's init request with JSON built from the mute, user-action and orientation
 * values given at construction, plus the user agent from the registered KlevinConfig. It sends
 * this through the callback and then calls the base class's dispatchResult. Any failure is logged
 * and its text is passed to dispatchMessage instead.
 */
package com.tencent.klevin.ads.widget.jsbridge.handler;

import android.content.res.Configuration;

import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.core.webview.bridge.JsBridge;
import com.tencent.klevin.core.webview.bridge.JsRequest;
import com.tencent.klevin.core.webview.handler.BaseWebViewListener;

import org.json.JSONObject;

public class InitHandler extends BaseWebViewListener {
    private final boolean isMuted;
    private final boolean requiresUserAction;
    /**
     * Only Configuration.ORIENTATION_LANDSCAPE maps to "horizontal"; every other value, including
     * undefined, is reported as "vertical".
     */
    private final int orientation;

    public InitHandler(boolean isMuted, boolean requiresUserAction, int orientation) {
        this.isMuted = isMuted;
        this.requiresUserAction = requiresUserAction;
        this.orientation = orientation;
    }

    @Override
    public void handleRequest(JsBridge host, JsRequest request, IWebView webView, JsBridge.ResultCallback callback) {
        // Assumes a non-null request, since handlerName is read before the try.
        KlevinLog.debug("KLEVIN_JsWebViewH5InitHandler", "handlerName:" + request.handlerName);
        try {
            JSONObject jsInitResult = new JSONObject();
            jsInitResult.put("code", 0);
            jsInitResult.put("msg", "klevin_init success");
            // Flags are sent as the strings "1" or "0", not as booleans or numbers.
            jsInitResult.put("is_muted", isMuted ? "1" : "0");
            jsInitResult.put("requires_useraction", requiresUserAction ? "1" : "0");
            KlevinConfig config = ServiceRouter.getInstance().getService(KlevinConfig.class);
            // The user agent is empty when no KlevinConfig service is registered.
            jsInitResult.put("ua", config != null ? config.getUserAgent() : "");
            jsInitResult.put("sdk_ver", "2.11.0.3");
            jsInitResult.put("orientation", orientation == Configuration.ORIENTATION_LANDSCAPE ? "horizontal" : "vertical");
            invokeCallback(callback, jsInitResult);
            dispatchResult(request, callback);
        } catch (Exception e) {
            KlevinLog.error("KLEVIN_JsWebViewH5InitHandler", e.toString());
            dispatchMessage(e.toString());
        }
    }
}
