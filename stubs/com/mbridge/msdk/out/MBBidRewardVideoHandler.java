/*
 * Stand-in for the Mintegral ads SDK, com.mbridge.msdk (not served): the reward video of a bid. It loads and plays
 * as MBRewardVideoHandler does.
 */
package com.mbridge.msdk.out;

import android.content.Context;

public class MBBidRewardVideoHandler {

    private final MBRewardVideoHandler video;

    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        video = new MBRewardVideoHandler(context, placementId, unitId);
    }

    public void playVideoMute(int muteState) {
        video.playVideoMute(muteState);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        video.setRewardVideoListener(listener);
    }

    public void loadFromBid(String token) {
        video.load();
    }

    public boolean isBidReady() {
        return video.isReady();
    }

    public void showFromBid(String userId, String extra) {
        video.show(userId, extra);
    }

    public String getRequestId() {
        return video.getRequestId();
    }

    public void clearVideoCache() {
        video.clearVideoCache();
    }
}
