/*
 * Tells the page whether an app package is installed on the device. The package name comes from
 * the request's "pkg_name" field, falls back to the ad's own app package, and is checked through
 * PackageUtils with the SDK context. A parsed request gets code 0 with the answer in
 * para.is_installed as 1 or 0.
 */
package com.tencent.klevin.ads.widget.jsbridge.handler;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.klevin.SdkManager;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.core.webview.bridge.JsBridge;
import com.tencent.klevin.core.webview.bridge.JsRequest;
import com.tencent.klevin.core.webview.handler.WebViewRequestHandler;
import com.tencent.klevin.utils.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IsAppInstalledHandler implements WebViewRequestHandler {
    private AdInfo adInfo;

    public IsAppInstalledHandler(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public void handleRequest(JsBridge jsBridge, JsRequest request, IWebView iWebView,
                              JsBridge.ResultCallback callback) {
        // A null request or payload gets no reply.
        if (request != null && request.data != null) {
            try {
                JSONObject object = new JSONObject(request.data.toString());
                String pkgName = object.optString("pkg_name");
                // An empty or missing pkg_name falls back to the ad's package; if both are empty,
                // the answer is 0 because isAppInstalled returns false.
                if (TextUtils.isEmpty(pkgName) && adInfo != null) {
                    pkgName = adInfo.getAppPackageName();
                }
                boolean isInstalled = isAppInstalled(pkgName);
                JSONObject result = new JSONObject();
                JSONObject data = new JSONObject();
                result.put("code", 0);
                result.put("msg", "success");
                // For example, the reply is {"code":0,"msg":"success","para":{"is_installed":1}}.
                data.put("is_installed", isInstalled ? 1 : 0);
                result.put("para", data);
                if (callback != null) {
                    callback.onResult(result);
                }
            } catch (JSONException e) {
                // Only JSON errors are caught, and the page receives no reply for a malformed
                // payload.
                KlevinLog.error("KLEVIN_JsWebView", "handle is_app_installed failed, error: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty names return false before PackageUtils is queried.
     */
    private boolean isAppInstalled(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        Context context = SdkManager.getInstance().getContext();
        return PackageUtils.isAppInstalled(context, pkgName);
    }
}
