/*
 * Contract for handling an ad widget event with its JSON parameters, returning a boolean from
 * handle.
 */
package com.tencent.klevin.ads.widget.webview;

import org.json.JSONObject;

public interface JsHandler {
    boolean handle(AdWidgetEvent widgetEvent, JSONObject param);
}
