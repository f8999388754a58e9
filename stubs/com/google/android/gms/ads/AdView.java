/*
 * Stand-in for the Google Mobile Ads SDK, 17.x API (not served): the banner view. A click on it opens the ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked();
                    adListener.onAdOpened();
                }
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // Loads even with no size set; the real AdView throws IllegalStateException unless size
        // and unit id are set first.
        if (adSize != null) {
            setLayoutParams(new LayoutParams(adSize.getWidthPx(getContext()), adSize.getHeightPx(getContext())));
        }
        AdRequest.answer(adUnitId, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        }, adListener);
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
