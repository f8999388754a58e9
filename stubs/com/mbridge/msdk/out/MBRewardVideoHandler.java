/*
 * Stand-in for the Mintegral ads SDK, com.mbridge.msdk (not served): the reward video. A load answers on the main
 * looper (an empty unit id fails), then the video is cached; a show plays it to the end, grants the reward and
 * closes; a second show fails.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

public class MBRewardVideoHandler {

    private final String unitId;
    private final MBridgeIds ids = new MBridgeIds();
    private RewardVideoListener listener;
    private boolean ready;
    private String requestId = "";

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        this.unitId = unitId;
    }

    public void playVideoMute(int muteState) {
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        requestId = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(unitId)) {
                    listener.onVideoLoadFail(ids, "unit id is empty");
                    return;
                }
                listener.onLoadSuccess(ids);
                ready = true;
                listener.onVideoLoadSuccess(ids);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show(String userId, String extra) {
        if (listener == null) {
            return;
        }
        if (!ready) {
            listener.onShowFail(ids, "no video is ready");
            return;
        }
        ready = false;
        listener.onAdShow(ids);
        listener.onVideoComplete(ids);
        listener.onAdClose(ids, new RewardInfo(true, "reward", "1"));
    }

    public String getRequestId() {
        return requestId;
    }

    public void clearVideoCache() {
        ready = false;
    }
}
