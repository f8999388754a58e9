/*
 * Links native code with the page's script. callHandler sends a call to the page and keeps its
 * callback under a generated id. handleJsMessage routes a page message either to that callback or
 * to a registered WebViewRequestHandler, then sends the handler's answer back. All outgoing
 * messages pass through send, which runs on the main thread and queues them until onPageLoaded,
 * then dispatches them in order. Handlers and callbacks sit in concurrent maps because they may be
 * touched from any thread; the queue and the loaded flag are only touched on the main thread.
 */
package com.tencent.klevin.core.webview.bridge;

import android.text.TextUtils;

import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.core.webview.handler.WebViewRequestHandler;
import com.tencent.klevin.utils.MainThreadRunner;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The native side of the page's WebViewJavascriptBridge. Messages are JSON objects:
 * a call {handlerName, data, callbackId?} and its answer {responseId, responseData}. The page sends them through
 * KlevinJBInterface.notice (or prompt "_klevinjb"); they reach the page through
 * WebViewJavascriptBridge._handleMessageFromNative, held back until the page has loaded.
 */
public class JsBridge {

    private static final String TAG = "KLEVIN_JsBridge";

    /** The answer to a call: a JSONObject, or its text. */
    public interface ResultCallback {
        void onResult(Object result);
    }

    private final IWebView webView;
    /**
     * Keyed by handler name; registering a name again replaces its handler.
     */
    private final Map<String, WebViewRequestHandler> handlers = new ConcurrentHashMap<>();
    /**
     * Each entry stays until the page answers with its id.
     */
    private final Map<String, ResultCallback> callbacks = new ConcurrentHashMap<>();
    private final List<String> pendingMessages = new ArrayList<>();
    private final AtomicInteger callbackIds = new AtomicInteger();
    /**
     * Never reset here; once it is true, messages go out directly.
     */
    private boolean pageLoaded;

    public JsBridge(IWebView webView) {
        this.webView = webView;
    }

    public void registerHandler(String name, WebViewRequestHandler handler) {
        handlers.put(name, handler);
    }

    public void unregisterHandler(String name) {
        handlers.remove(name);
    }

    public void removeAllHandlers() {
        handlers.clear();
    }

    /** Calls the page's handler; the callback gets its answer. */
    public void callHandler(String name, JSONObject data, ResultCallback callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", name);
            message.put("data", data);
            if (callback != null) {
                // Ids run native_cb_1, native_cb_2 and so on, unique within this bridge.
                String callbackId = "native_cb_" + callbackIds.incrementAndGet();
                callbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            KlevinLog.error(TAG, "callHandler " + name + " failed: " + e);
            return;
        }
        send(message.toString());
    }

    /** The page has loaded: the messages held back go to it. */
    public void onPageLoaded() {
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The flag is set first and the queue flushed next, all in one main-thread task.
                // Sends posted after this go out directly and after the queued ones.
                pageLoaded = true;
                for (String message : pendingMessages) {
                    dispatch(message);
                }
                pendingMessages.clear();
            }
        });
    }

    /** A message from the page: a call to a registered handler, or the answer to one of {@link #callHandler}. */
    public void handleJsMessage(String message) {
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException | NullPointerException e) {
            KlevinLog.error(TAG, "bad message from page: " + message);
            return;
        }
        // optString gives "" when the key is absent, so only a message with a non-empty responseId
        // counts as an answer.
        String responseId = json.optString("responseId");
        if (!TextUtils.isEmpty(responseId)) {
            // Removed so that each callback runs at most once; an unknown or repeated id is
            // ignored.
            ResultCallback callback = callbacks.remove(responseId);
            if (callback != null) {
                callback.onResult(json.opt("responseData"));
            }
            return;
        }
        JsRequest request = new JsRequest();
        request.handlerName = json.optString("handlerName");
        request.data = json.optJSONObject("data");
        // Empty when the page wants no answer, and respond then sends nothing.
        final String callbackId = json.optString("callbackId");
        ResultCallback respond = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                if (TextUtils.isEmpty(callbackId)) {
                    return;
                }
                JSONObject answer = new JSONObject();
                try {
                    answer.put("responseId", callbackId);
                    // A String result is parsed as a JSON object, so the not-found text below
                    // becomes {"code":1,"msg":"handler not found"}. A string that isn't a JSON
                    // object is logged, and nothing is sent.
                    answer.put("responseData", result instanceof String ? new JSONObject((String) result) : result);
                } catch (JSONException e) {
                    KlevinLog.error(TAG, "bad result of " + callbackId + ": " + result);
                    return;
                }
                send(answer.toString());
            }
        };
        WebViewRequestHandler handler = handlers.get(request.handlerName);
        if (handler == null) {
            KlevinLog.warn(TAG, "no handler for " + request.handlerName);
            // The page still gets an answer when it gave a callbackId, so it isn't left waiting.
            respond.onResult("{\"code\":1,\"msg\":\"handler not found\"}");
            return;
        }
        handler.handleRequest(this, request, webView, respond);
    }

    private void send(final String message) {
        MainThreadRunner.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (pageLoaded) {
                    dispatch(message);
                } else {
                    pendingMessages.add(message);
                }
            }
        });
    }

    private void dispatch(String message) {
        // JSONObject.quote turns the message into one JS string literal. The leading check skips
        // the call when the page has no bridge object.
        webView.loadUrl("javascript:window.WebViewJavascriptBridge&&"
                + "WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(message) + ")");
    }
}
