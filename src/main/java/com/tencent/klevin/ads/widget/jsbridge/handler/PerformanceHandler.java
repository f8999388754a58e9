/*
 * Takes performance metrics posted by the page as a "data" array of key/value entries and collects
 * them into an ordered map. The map and the raw payload go to the Reporter supplied at
 * construction. The page then gets a code 0 reply, and a "web_performance" event carrying the raw
 * payload goes out through reportEvent. Parse errors are logged and produce neither a reply nor
 * the event.
 */
package com.tencent.klevin.ads.widget.jsbridge.handler;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.core.webview.bridge.JsBridge;
import com.tencent.klevin.core.webview.bridge.JsRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceHandler extends BaseJsHandler {
    private final Reporter reporter;

    public PerformanceHandler(AdInfo adInfo, Reporter reporter) {
        super(adInfo);
        this.reporter = reporter;
    }

    @Override
    public void handleRequest(JsBridge jsBridge, JsRequest request, IWebView iWebView, JsBridge.ResultCallback callback) {
        if (request == null || request.data == null) {
            return;
        }

        try {
            JSONObject object = new JSONObject(request.data.toString());
            JSONArray array = object.optJSONArray("data");
            // LinkedHashMap keeps the page's order; a repeated key keeps its first position but
            // takes the last value.
            Map<String, Integer> data = new LinkedHashMap<>();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element makes getJSONObject throw JSONException, which aborts
                    // the whole request.
                    JSONObject entry = array.getJSONObject(i);
                    if (entry == null) {
                        continue;
                    }
                    // A missing key becomes "" and a missing or non-numeric value becomes 0; for
                    // example, [{"key":"fcp","value":120},{"key":"x"}] gives {fcp=120, x=0}.
                    data.put(entry.optString("key"), entry.optInt("value"));
                }
            }

            JSONObject jsonObject = new JSONObject();
            // An empty or absent array still reaches the reporter, as an empty map.
            if (reporter != null) {
                reporter.report(data, request.data.toString());
            }
            jsonObject.put("code", 0);
            jsonObject.put("msg", "report performance success");
            if (callback != null) {
                callback.onResult(jsonObject);
            }

            // This is sent after the reply, so if reporting throws, the error is logged but the
            // page has already been told success.
            reportEvent(adInfo, "web_performance", 0, "", request.data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            KlevinLog.logException("KLEVINSDK_web",
                    "handle web performance failed, JSONException: " + e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            KlevinLog.logException("KLEVINSDK_web",
                    "handle web performance failed, Exception: " + e.getMessage(), e);
        }
    }

    /**
     * Receives the parsed metrics; originData is the unparsed payload string.
     */
    public interface Reporter {
        void report(Map<String, Integer> data, String originData);
    }
}
