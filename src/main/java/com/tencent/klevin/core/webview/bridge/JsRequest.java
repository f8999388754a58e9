package com.tencent.klevin.core.webview.bridge;

/**
 * A call from the page: the handler it names and the data it passes (a JSONObject, or null).
 */
public class JsRequest {

    public String handlerName;

    public Object data;
}
