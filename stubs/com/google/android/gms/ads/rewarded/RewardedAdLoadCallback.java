/*
 * Stand-in for the Google Mobile Ads SDK, 17.x API (not served): load events of a rewarded ad.
 */
package com.google.android.gms.ads.rewarded;

public class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
