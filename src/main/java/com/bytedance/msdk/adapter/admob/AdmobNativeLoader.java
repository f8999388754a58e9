/*
 * Starts a batch of native ads and holds the state they share. realLoader clears adList and sets
 * count to the requested number, then creates one AdmobNativeAd per slot and calls its loadAd.
 * Each ad's callbacks decrement count and add complete ads to adList, and the callback that
 * reaches zero publishes the list. The reset must come before any load starts, so that every
 * decrement lands on the new total.
 */
package com.bytedance.msdk.adapter.admob;

import android.content.Context;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationAdLoaderImpl;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AdmobNativeLoader extends MediationAdLoaderImpl {

    private List<Bridge> adList = new ArrayList<>();
    private AtomicInteger count = new AtomicInteger();
    private Context context;

    public List<Bridge> getAdList() {
        return adList;
    }

    public AtomicInteger getCount() {
        return count;
    }

    @Override
    public void realLoader(Context context, MediationAdSlotValueSet adSlotValueSet) {
        this.context = context;
        adList.clear();
        count.set(adSlotValueSet.getAdCount());//设置要请求的广告数量
        AdmobAdapterUtils.setAdmobVideoOption(adSlotValueSet);
        // An ad count of 0 leaves this loop empty, so no load starts and nothing is published.
        for (int i = 0; i < adSlotValueSet.getAdCount(); i++) {
            AdmobNativeAd admobNativeAd = new AdmobNativeAd(context, adSlotValueSet, this, getGMBridge());
            admobNativeAd.loadAd();
        }
    }
}
