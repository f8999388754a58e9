/*
 * Describes a splash ad load: the position and ad count go to AdRequest, and the load timeout is
 * kept here. The Builder gathers these values, and build() hands them to the private constructor.
 */
package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ad.common.AdType;

/**
 * Request of a splash ad: besides the position, how long the load may take (ms).
 */
public class SplashAdRequest extends AdRequest {

    private final int timeOut;

    private SplashAdRequest(Builder builder) {
        super(builder.posId, builder.adCount);
        this.timeOut = builder.timeOut;
    }

    @Override
    public AdType getAdType() {
        return AdType.SPLASH_AD;
    }

    /** Load timeout in ms (0: none). */
    public int getTimeOut() {
        return timeOut;
    }

    public static class Builder {
        private long posId;
        /**
         * Defaults to a single ad when setAdCount is never called.
         */
        private int adCount = 1;
        /**
         * Stays 0 when setTimeOut is never called.
         */
        private int timeOut;

        public Builder setPosId(long posId) {
            this.posId = posId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        public SplashAdRequest build() {
            return new SplashAdRequest(this);
        }
    }
}
