/*
 * Stand-in for the Mintegral ads SDK, com.mbridge.msdk (not served): the splash ad. A preload answers on the main
 * looper (an empty unit id fails); a show puts the splash view into the given container, reports it shown and, its
 * countdown being zero here, dismissed. A token preload is ready only for that token.
 */
package com.mbridge.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.UUID;

public class MBSplashHandler {

    /** The reqType of a preload, and the type of a dismiss when the ad ran its time. */
    private static final int PRELOAD = 1;
    private static final int TIME_UP = 2;

    private final Activity activity;
    private final String unitId;
    private final MBridgeIds ids = new MBridgeIds();
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private boolean ready;
    private String token;
    private String requestId = "";

    public MBSplashHandler(Activity activity, String placementId, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void setLoadTimeOut(long timeout) {
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        this.loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        this.showListener = listener;
    }

    public void preLoad() {
        preLoadByToken(null);
    }

    public void preLoadByToken(final String token) {
        requestId = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loadListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(unitId)) {
                    loadListener.onLoadFailed(ids, "unit id is empty", PRELOAD);
                    return;
                }
                ready = true;
                MBSplashHandler.this.token = token;
                loadListener.onLoadSuccessed(ids, PRELOAD);
            }
        });
    }

    public boolean isReady() {
        return ready && token == null;
    }

    public boolean isReady(String token) {
        return ready && TextUtils.equals(this.token, token);
    }

    public void show(ViewGroup container) {
        show(container, null);
    }

    public void show(ViewGroup container, String token) {
        if (showListener == null) {
            return;
        }
        if (!ready || !TextUtils.equals(this.token, token)) {
            showListener.onShowFailed(ids, "no splash ad is ready");
            return;
        }
        ready = false;
        TextView splash = new TextView(activity);
        splash.setText("Ad");
        container.addView(splash, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        showListener.onShowSuccessed(ids);
        showListener.onAdTick(ids, 0);
        showListener.onDismiss(ids, TIME_UP);
    }

    public String getRequestId() {
        return requestId;
    }

    public void onDestroy() {
        loadListener = null;
        showListener = null;
        ready = false;
    }
}
