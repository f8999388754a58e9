package com.tencent.klevin.ads.widget.webview;

import com.tencent.klevin.utils.MainThreadRunner;

/**
 * Times a page's render: unless the render ends (success or failure) or the timer is released first, the
 * callback hears of the timeout once, on the main thread.
 */
public class WebViewTimer implements Runnable {

    /** Event ids passed to the callback: the timeout, and the start it follows. */
    public static final long EVENT_START = 0;
    public static final long EVENT_TIMEOUT = 1;

    private final EventCallback callback;
    private final long timeoutMs;
    private volatile boolean finished;

    public WebViewTimer(EventCallback callback, long timeoutMs) {
        this.callback = callback;
        this.timeoutMs = timeoutMs;
    }

    public void start() {
        MainThreadRunner.postDelayed(this, timeoutMs);
    }

    public void onRenderSuccess() {
        finish();
    }

    public void onRenderFailed() {
        finish();
    }

    public void release() {
        finish();
    }

    private void finish() {
        finished = true;
        MainThreadRunner.remove(this);
    }

    @Override
    public void run() {
        if (finished) {
            return;
        }
        finished = true;
        callback.onEvent(System.currentTimeMillis(), EVENT_TIMEOUT, EVENT_START, (int) timeoutMs,
                "render timeout after " + timeoutMs + " ms");
    }
}
