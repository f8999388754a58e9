/*
 * Interstitial ad request, built only through its Builder. It fixes the ad type and carries the
 * position id and ad count to AdRequest.
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ad.common.AdType;

/**
 * Request of an interstitial ad.
 */
public class InterstitialAdRequest extends AdRequest {

    /**
     * Private, so every request comes from Builder.build().
     */
    private InterstitialAdRequest(Builder builder) {
        super(builder.posId, builder.adCount);
    }

    @Override
    public AdType getAdType() {
        return AdType.INTERSTITIAL_AD;
    }

    public static class Builder {
        /**
         * Stays 0 unless setPosId() is called.
         */
        private long posId;
        /**
         * A request asks for one ad unless setAdCount() changes it.
         */
        private int adCount = 1;

        public Builder setPosId(long posId) {
            this.posId = posId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public InterstitialAdRequest build() {
            return new InterstitialAdRequest(this);
        }
    }
}
