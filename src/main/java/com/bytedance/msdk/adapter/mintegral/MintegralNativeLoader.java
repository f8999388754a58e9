package com.bytedance.msdk.adapter.mintegral;

import android.app.Activity;
import android.content.Context;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationAdLoaderImpl;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MintegralNativeLoader extends MediationAdLoaderImpl {

    private Context context;
    private List<Bridge> adList = new ArrayList<Bridge>();
    /**
     * This loader's own counter, so loads of other loader instances do not count toward it. It is
     * reset at the start of each load.
     */
    private AtomicInteger callbackCount = new AtomicInteger(0);

    public List<Bridge> getAdList() {
        return adList;
    }

    public AtomicInteger getCallbackCount() {
        return callbackCount;
    }

    /**
     * For the last instance to call back without an ad: publishes the ads that the other instances
     * collected, or fails with the message when there are none.
     */
    void notifyLastCallback(String errorMsg) {
        if (adList.isEmpty()) {
            notifyAdFailed(80001,
                    errorMsg);
        } else {
            notifyAdSuccess(adList);
        }
    }

    @Override
    public void realLoader(Context context, MediationAdSlotValueSet adSlot) {
        this.context = context;
        // Reset before any instance starts, so callbacks from an earlier load are not counted
        // toward this one.
        callbackCount.set(0);
        adList.clear();
        if (adSlot.isExpress()) {//模板广告
            loadExpressAds(context, adSlot);
        } else {//自渲染广告
            loadNativeAds(context, adSlot);
        }
    }

    private void loadExpressAds(Context context, MediationAdSlotValueSet adSlot) {
        if (context instanceof Activity) {
            int count;
            // A bidding load always requests one ad, whatever count the slot asks for.
            if (isServerBidding()) {
                count = 1;
            } else {
                count = adSlot.getAdCount();
            }
            for (int i = 0; i < count; i++) {
                // Each instance receives the total count so that it can recognise when it is the
                // last to call back.
                new MintegralNativeExpressAd((Activity) this.context, adSlot, this, getGMBridge()).load(count);
            }
        } else {
            notifyAdFailed(80001,
                    "需要Activity ,但传的是context");
        }

    }

    private void loadNativeAds(Context context, MediationAdSlotValueSet adSlot) {
        int count;
        if (isServerBidding()) {
            count = 1;
        } else {
            count = adSlot.getAdCount();
        }
        if (!(context instanceof Activity)) {
            notifyAdFailed(80001,
                    "需要Activity ,但传的是context");
            return;
        }
        for (int i = 0; i < count; i++) {
            new MintegralNativeAd((Activity) this.context, adSlot, this, getGMBridge()).loadAd(count);
        }

    }
}
