/*
 * Stand-in for the Google Mobile Ads SDK, 17.x API (not served): the native ad loader. A load makes one UnifiedNativeAd for the unit.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        // Any non-empty unit id succeeds at once, whereas the real SDK fetches over the network
        // and can fail with no fill.
        AdRequest.answer(builder.adUnitId, new Runnable() {
            @Override
            public void run() {
                if (builder.loadedListener != null) {
                    builder.loadedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(builder.adUnitId, builder.adListener));
                }
            }
        }, builder.adListener);
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.loadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
