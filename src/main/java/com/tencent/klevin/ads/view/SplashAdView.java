/*
 * Runs the splash countdown once the view is attached. The first onAttachedToWindow reports
 * onAdShow and starts a one-second tick, and each tick lowers countdown and relabels the button
 * until it reaches zero. close uses the closed flag, so onAdClosed is sent at most once whether
 * the count ends or the user skips. release stops the tick and drops the listener, so nothing is
 * reported after it.
 */
package com.tencent.klevin.ads.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.click.AdClickManager;
import com.tencent.klevin.config.adconfig.AdConfigManager;

/**
 * A splash ad's view: the creative that the load cached, and a skip button that counts down the config's
 * splash_skip_time (s). Shown once on screen; skipping, or the end of the count, closes it. A click on the creative
 * goes to AdClickManager.
 */
public class SplashAdView extends FrameLayout {

    private final Button skipButton;
    private SplashAd.SplashAdListener listener;
    /**
     * Seconds left, read per template from the config in the constructor.
     */
    private int countdown;
    private boolean shown;
    private boolean closed;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With splash_skip_time 3 the button reads Skip 3, then Skip 2 and Skip 1, and the
            // third tick reaches 0 and closes. A value of 0 or less closes on the first tick, one
            // second after the show.
            countdown--;
            if (countdown <= 0) {
                close();
            } else {
                skipButton.setText("Skip " + countdown);
                postDelayed(this, 1000);
            }
        }
    };

    public SplashAdView(Context context, final AdInfo adInfo, AdRequest request) {
        super(context);
        countdown = AdConfigManager.getInstance().getTemplateInt("splash_skip_time", adInfo.getTemplate());
        View creative = InterstitialAdActivity.creativeView(context, adInfo);
        creative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick();
                }
                AdClickManager.onAdClick(adInfo, null, null);
            }
        });
        addView(creative, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        skipButton = InterstitialAdActivity.button(context, "Skip " + countdown, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip is reported only before close, so a tap after the count ended sends no
                // skip.
                if (listener != null && !closed) {
                    listener.onAdSkip();
                }
                close();
            }
        });
        addView(skipButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setSplashAdListener(SplashAd.SplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the button only; the countdown still runs and still closes the view at zero.
     */
    public void hideSkipButton() {
        skipButton.setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A later re-attach neither reports the show again nor restarts the tick.
        if (!shown) {
            shown = true;
            if (listener != null) {
                listener.onAdShow();
            }
            postDelayed(tick, 1000);
        }
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        removeCallbacks(tick);
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public void release() {
        // closed stays unset, but with the listener gone, a later close reports nothing.
        removeCallbacks(tick);
        listener = null;
    }
}
