package com.tencent.klevin.ads.widget.webad;

/**
 * Told of the size (px) that a web-template ad takes once the page has measured itself.
 */
public interface AdSizeListener {

    void onSizeChanged(int width, int height);
}
