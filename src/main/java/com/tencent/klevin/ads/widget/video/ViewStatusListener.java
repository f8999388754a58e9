package com.tencent.klevin.ads.widget.video;

import android.view.MotionEvent;

/**
 * What happens to a view: window attach and focus, touches, visibility.
 */
public interface ViewStatusListener {

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void onWindowFocusChanged(boolean hasFocus);

    void onTouchEvent(MotionEvent event);

    void onVisibilityChanged(int visibility);
}
