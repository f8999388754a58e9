package com.tencent.klevin.ads.nativ.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.klevin.ads.widget.video.ViewStatusListener;

/**
 * The frame of an ad's video that tells its listener what happens to it.
 */
public class NativeMediaView extends FrameLayout {

    private ViewStatusListener listener;

    public NativeMediaView(Context context) {
        super(context);
    }

    public void setViewStatusListener(ViewStatusListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) {
            listener.onDetachedFromWindow();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (listener != null) {
            listener.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (listener != null) {
            listener.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (listener != null) {
            listener.onVisibilityChanged(visibility);
        }
    }
}
