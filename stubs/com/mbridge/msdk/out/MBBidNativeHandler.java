/*
 * Stand-in for the Mintegral ads SDK, com.mbridge.msdk (not served): the self-render native ad of a bid. It loads
 * and tracks as MBNativeHandler does.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

public class MBBidNativeHandler {

    private final MBNativeHandler ad;

    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        ad = new MBNativeHandler(properties, context);
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        ad.setAdListener(listener);
    }

    public void setTrackingListener(NativeListener.NativeTrackingListener listener) {
        ad.setTrackingListener(listener);
    }

    public void bidLoad(String token) {
        ad.load();
    }

    public void registerView(View view, List<View> clickViews, Campaign campaign) {
        ad.registerView(view, clickViews, campaign);
    }

    public void unregisterView(View view, List<View> clickViews, Campaign campaign) {
        ad.unregisterView(view, clickViews, campaign);
    }

    public void bidRelease() {
        ad.release();
    }
}
