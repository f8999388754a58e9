/*
 * Relays a log event from the page into SDK reporting. The payload's "cmd", "code", "message" and
 * "param" fields go to reportEvent along with the ad's template, request id and position, and the
 * page then receives code 0. A malformed payload is logged and gets no reply.
 */
package com.tencent.klevin.ads.widget.jsbridge.handler;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.core.webview.bridge.JsBridge;
import com.tencent.klevin.core.webview.bridge.JsRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WebReportHandler extends BaseJsHandler {
    public WebReportHandler(AdInfo adInfo) {
        super(adInfo);
    }

    @Override
    public void handleRequest(JsBridge jsBridge, JsRequest request, IWebView iWebView, JsBridge.ResultCallback callback) {
        if (request == null || request.data == null) {
            return;
        }

        try {
            JSONObject object = new JSONObject(request.data.toString());
            String cmd = object.optString("cmd");
            // Absent fields become "" or 0, so a report is still sent, with empty values.
            int code = object.optInt("code");
            String msg = object.optString("message");
            JSONObject param = object.optJSONObject("param");
            // param is forwarded as its JSON text, or as "" when it is absent or not an object.
            String data = param != null ? param.toString() : "";
            // Reporting happens before the reply, so if it throws, the page gets no callback.
            reportEvent(adInfo, cmd, code, msg, data);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("msg", "report success");
            if (callback != null) {
                callback.onResult(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            KlevinLog.logException("KLEVINSDK_web",
                    "handle web report failed, JSONException: " + e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            KlevinLog.logException("KLEVINSDK_web",
                    "handle web report failed, Exception: " + e.getMessage(), e);
        }
    }
}
