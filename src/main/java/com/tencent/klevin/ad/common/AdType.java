/*
 * Enumerates the ad categories, each printing as its camel-case name through toString; the numeric
 * type passed to the constructor is not stored.
 */
package com.tencent.klevin.ad.common;

/**
 * 广告类型
 */
public enum  AdType {

    SPLASH_AD(1, "splashAd"),
    REWARD_AD(2, "rewardAd"),
    INTERSTITIAL_AD(3, "interstitialAd"),
    NATIVE_AD(4, "nativeAd"),
    NATIVE_EXPRESS_AD(5, "nativeExpressAd"),
    NONE_AD(-1, "none");

    AdType(int type, String name) {
        this.name = name;
    }

    private String name;

    @Override
    public String toString() {
        return this.name;
    }

}
