/*
 * Stand-in for the Mintegral ads SDK, com.mbridge.msdk (not served): the interstitial video. A load answers on the
 * main looper with the campaign and then its resources (an empty unit id fails); a show plays the video to the end
 * and closes; a second show fails.
 */
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mbridge.msdk.out.MBridgeIds;

import java.util.UUID;

public class MBNewInterstitialHandler {

    private final String unitId;
    private final MBridgeIds ids = new MBridgeIds();
    private NewInterstitialListener listener;
    private boolean ready;
    private String requestId = "";

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        this.unitId = unitId;
    }

    public void playVideoMute(int muteState) {
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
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
                    listener.onResourceLoadFail(ids, "unit id is empty");
                    return;
                }
                listener.onLoadCampaignSuccess(ids);
                ready = true;
                listener.onResourceLoadSuccess(ids);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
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
        listener.onAdClose(ids, null);
    }

    public String getRequestId() {
        return requestId;
    }

    public void clearVideoCache() {
        ready = false;
    }
}
