/*
 * Turns a JavaScript bridge result into one of two callbacks. The result's string form is parsed
 * as JSON: a "code" of 0 leads to onSuccess with the "para" object, and any other code leads to
 * onFailure with "msg". A null result triggers neither callback.
 */
package com.tencent.klevin.ads.widget.webview.jsbridge;

import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.core.webview.bridge.JsBridge;

import org.json.JSONObject;

/** js callback handle */
public abstract class JsResultHandler implements JsBridge.ResultCallback{

    public abstract void onSuccess(JSONObject result);

    public abstract void onFailure(String error);

    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }

        try {
            JSONObject jsResult = new JSONObject(result.toString());
            // optInt defaults to 0, so an object without "code" counts as success. onSuccess
            // receives null when "para" is absent or is not an object.
            int code = jsResult.optInt("code");
            String msg = jsResult.optString("msg");
            if (code == 0) {
                onSuccess(jsResult.optJSONObject("para"));

            } else {
                onFailure(msg);
            }

        } catch (Exception e) {
            // Reached on unparseable text, and also when a callback above throws, so onFailure can
            // follow an onSuccess call.
            KlevinLog.w("KLEVIN_JsWebView", "process js callback failed, error: " + e.getMessage());
            e.printStackTrace();
            onFailure(e.toString());
        }
    }
}
