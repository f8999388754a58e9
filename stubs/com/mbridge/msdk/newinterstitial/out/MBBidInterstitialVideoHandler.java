/*
 * Stand-in for the Mintegral ads SDK, com.mbridge.msdk (not served): the interstitial video of a bid. It loads and
 * plays as MBNewInterstitialHandler does.
 */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBBidInterstitialVideoHandler {

    private final MBNewInterstitialHandler video;

    public MBBidInterstitialVideoHandler(Context context, String placementId, String unitId) {
        video = new MBNewInterstitialHandler(context, placementId, unitId);
    }

    public void playVideoMute(int muteState) {
        video.playVideoMute(muteState);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        video.setInterstitialVideoListener(listener);
    }

    public void loadFromBid(String token) {
        video.load();
    }

    public boolean isBidReady() {
        return video.isReady();
    }

    public void showFromBid() {
        video.show();
    }

    public String getRequestId() {
        return video.getRequestId();
    }

    public void clearVideoCache() {
        video.clearVideoCache();
    }
}
