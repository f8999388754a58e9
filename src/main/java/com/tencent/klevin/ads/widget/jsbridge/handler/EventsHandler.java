/*
 * Receives page event requests over the JS bridge, turns the JSON "type" and "para" fields into an
 * AdWidgetEvent and hands it to the JsHandler on the main thread. The listener's boolean result,
 * together with whatever it writes into the shared result object, becomes the JSON reply, and
 * missing "code" or "msg" fields are filled in. An empty type or a parse failure is only logged,
 * so the page gets no callback in those cases.
 */
package com.tencent.klevin.ads.widget.jsbridge.handler;

import android.text.TextUtils;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.widget.webview.AdWidgetEvent;
import com.tencent.klevin.ads.widget.webview.JsHandler;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.core.webview.bridge.JsBridge;
import com.tencent.klevin.core.webview.bridge.JsRequest;
import com.tencent.klevin.core.webview.handler.WebViewRequestHandler;
import com.tencent.klevin.utils.MainThreadRunner;

import org.json.JSONObject;

public class EventsHandler implements WebViewRequestHandler {
    private JsHandler eventListener;

    public static String getHandlerName() {
        return "klevin_events";
    }

    public EventsHandler(JsHandler eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void handleRequest(JsBridge host, JsRequest request, IWebView webView,
                              final JsBridge.ResultCallback callback) {
        // Requests with no payload are dropped without any reply.
        if (request == null || request.data == null) {
            return;
        }

        try {
            // A malformed payload throws here and ends in the catch below, with no reply to the
            // page.
            JSONObject object = new JSONObject(request.data.toString());
            String type = object.optString("type");
            if (TextUtils.isEmpty(type)) {
                KlevinLog.warn("KLEVIN_JsWebViewEventsHandler", "events type is empty.");
                return;
            }

            // "para" is optional; optJSONObject gives null when it is absent or not an object.
            final AdWidgetEvent event = AdWidgetEvent.create(type, object.optJSONObject("para"));
            if (eventListener != null) {
                dispatchEvent(event, callback);
            } else {
                // Without a listener the page still gets a reply, code 1 with "handler not found",
                // passed as a JSONObject rather than the string that dispatchEvent sends.
                JSONObject result = new JSONObject();
                result.put("code", 1);
                result.put("msg", "handler not found");
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        } catch (Exception e) {
            KlevinLog.logException("KLEVIN_JsWebViewEventsHandler",
                    "handle events failed, message: " + e.getMessage(), e);
        }
    }

    /**
     * Posts the work to the main thread, so the reply reaches the page asynchronously after
     * handleRequest has returned.
     */
    private void dispatchEvent(final AdWidgetEvent event, final JsBridge.ResultCallback callback) {
        if (eventListener == null) {
            return;
        }

        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject();
                    try {
                        // The listener may pre-fill "code" or "msg" in result, and those values
                        // are kept; for example, false with an empty result gives
                        // {"code":1,"msg":"<name> failed"}.
                        boolean success = eventListener.handle(event, result);
                        if (!result.has("code")) {
                            result.put("code", success ? 0 : 1);
                        }
                        if (!result.has("msg")) {
                            result.put("msg", event.getName() +  " " + (success ? "success" : "failed"));
                        }
                        if (callback != null) {
                            callback.onResult(result.toString());
                        }
                    } catch (Exception e) {
                        // If the listener or the callback throws, the page receives no reply.
                        e.printStackTrace();
                        KlevinLog.error("KLEVIN_JsWebViewEventsHandler",
                                "process ad event failed");
                    }
                } catch (Throwable throwable) {
                    // The outer guard also catches Errors and anything thrown while logging, so
                    // nothing escapes onto the main thread; such failures go to the SDK's
                    // exception reporting.
                    KlevinManager.reportException(throwable);
                }
            }
        });
    }
}
