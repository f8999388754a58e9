/*
 * Stand-in for the mediation host's loader base class (the host is not served). The host creates a
 * loader by class name, hands it its GM bridge, slot and listener with setHost, then calls realLoader.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge;

import android.content.Context;
import android.text.TextUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;

import java.util.ArrayList;
import java.util.List;

public abstract class MediationAdLoaderImpl {

    private Bridge gmBridge;
    private MediationAdSlotValueSet slot;
    private MediationHostListener hostListener;

    public void setHost(Bridge gmBridge, MediationAdSlotValueSet slot, MediationHostListener hostListener) {
        this.gmBridge = gmBridge;
        this.slot = slot;
        this.hostListener = hostListener;
    }

    public abstract void realLoader(Context context, MediationAdSlotValueSet slotValueSet);

    public Bridge getGMBridge() {
        return gmBridge;
    }

    public String getAdnId() {
        return slot == null ? null : slot.getADNId();
    }

    public int getLoadTimeOut() {
        return slot == null ? 0 : slot.loadTimeOut;
    }

    public String getAdm() {
        return slot == null || slot.adm == null ? "" : slot.adm;
    }

    public boolean isServerBidding() {
        return !TextUtils.isEmpty(getAdm());
    }

    public void notifyAdSuccess(Bridge ad, Bridge gmAd) {
        List<Bridge> ads = new ArrayList<>();
        ads.add(ad);
        notifyAdSuccess(ads);
    }

    public void notifyAdSuccess(List<Bridge> ads) {
        report("notifyAdSuccess", ads);
    }

    public void notifyAdFailed(int code, String msg) {
        report("notifyAdFailed", code, msg);
    }

    public void notifyAdCache(Bridge gmAd, int code, String msg) {
        report("notifyAdCache", code, msg);
    }

    public void report(String name, Object... args) {
        if (hostListener != null) {
            hostListener.onEvent(name, args);
        }
    }
}
