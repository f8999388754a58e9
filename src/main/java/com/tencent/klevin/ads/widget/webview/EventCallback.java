/*
 * Callback that receives an event's timestamp, current and previous event codes, a state value and
 * an info string.
 */
package com.tencent.klevin.ads.widget.webview;

public interface EventCallback {

    void onEvent(long timeStamp, long currentEvent, long lastEvent, int state, String info);
}
