package com.tencent.klevin.ads.widget.webview;

public interface EventCallback {

    void onEvent(long id, long timeStamp, long type, int typeVal, String point);
}
