package com.tencent.klevin.ads.widget.webad;

/**
 * The ad events of a web-template ad, on the main thread.
 */
public interface AdEventListener {

    void onAdShow();

    void onAdClose();

    /** area: the click_area that the page reports. */
    void onAdClick(int area);

    void onAdError(int code, String message);

    void onRenderSuccess();
}
