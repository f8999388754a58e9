/*
 * Stand-in for the Mintegral ads SDK, com.mbridge.msdk (not served): the self-render native ad. A load answers on
 * the main looper with "ad_num" app campaigns of the unit (an empty unit id fails). Registering views logs the
 * impression; a click on a registered view is the ad's click, which downloads the app.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MBNativeHandler {

    private static final String UNIT_ID = "unit_id";
    private static final String AD_NUM = "ad_num";

    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener adListener;
    private NativeListener.NativeTrackingListener trackingListener;
    private String requestId = "";

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("placement_id", placementId);
        properties.put(UNIT_ID, unitId);
        return properties;
    }

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.adListener = listener;
    }

    public void setTrackingListener(NativeListener.NativeTrackingListener listener) {
        this.trackingListener = listener;
    }

    public void load() {
        requestId = UUID.randomUUID().toString();
        final String unitId = (String) properties.get(UNIT_ID);
        final Object adNum = properties.get(AD_NUM);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(unitId)) {
                    adListener.onAdLoadError("unit id is empty");
                    return;
                }
                List<Campaign> campaigns = new ArrayList<>();
                // A missing or non-Integer ad_num gives one campaign, and every campaign is the
                // same fixed app, unlike the SDK, which returns the server's ads.
                for (int i = 0; i < (adNum instanceof Integer ? (Integer) adNum : 1); i++) {
                    campaigns.add(new Campaign(unitId, "install"));
                }
                adListener.onAdLoaded(campaigns, 0);
            }
        });
    }

    public void registerView(View view, List<View> clickViews, final Campaign campaign) {
        for (View clickView : clickViews) {
            if (clickView == null) {
                continue;
            }
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) {
                        adListener.onAdClick(campaign);
                    }
                    if (trackingListener != null) {
                        // A click reports a download that starts and finishes at once at 100
                        // percent; no app is downloaded.
                        trackingListener.onDownloadStart(campaign);
                        trackingListener.onDownloadProgress(100);
                        trackingListener.onDownloadFinish(campaign);
                    }
                }
            });
        }
        if (adListener != null) {
            adListener.onLoggingImpression(0);
        }
    }

    public void unregisterView(View view, List<View> clickViews, Campaign campaign) {
        if (clickViews == null) {
            return;
        }
        for (View clickView : clickViews) {
            if (clickView != null) {
                clickView.setOnClickListener(null);
            }
        }
    }

    public String getRequestId() {
        return requestId;
    }

    public void release() {
        adListener = null;
        trackingListener = null;
    }
}
