/*
 * Initializes the AdMob SDK for the mediation layer and answers the host's version queries.
 * realInitAdn takes a class-wide lock and checks a volatile flag, so repeated or concurrent init
 * requests run MobileAds.initialize at most once with success. A failed attempt leaves the flag
 * false, so a later request tries again. callFunction returns fixed version strings for ids 8101
 * and 8104, the init config's version for 8105, and null for any other id.
 */
package com.bytedance.msdk.adapter.admob;

import android.content.Context;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.bridge.init.MediationInitImpl;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationInitConfig;
import com.google.android.gms.ads.MobileAds;

/**
 * 此类主要用于SDK的初始化
 */
public class AdmobAdapterConfiguration extends MediationInitImpl {

    /**
     * Set only after a successful initialize; read and written inside the class lock in
     * realInitAdn.
     */
    private volatile boolean initialized = false;

    /**
     * Returns false on a null context or app id, and on any Throwable from MobileAds, so the
     * caller reports failure instead of crashing.
     */
    private boolean initAdmob(Context context, String appId) {
        if (context == null || appId == null) {
            return false;
        }
        try {
           MobileAds.initialize(context, appId);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public <T> T callFunction(int methodId, ValueSet valueSet, Class<T> returnType) {
        if (methodId == 8101) {
            return (T) "17.2.0.49";
        } else if (methodId == 8104) {
            return (T) "17.2.0";
        } else if (methodId == 8105) {
            return (T) mInitConfig.getGromoreVersion();
        } else {
            return null;
        }
    }

    @Override
    public void realInitAdn(Context context, MediationInitConfig initConfig) {
        synchronized (AdmobAdapterConfiguration.class) {
            // Once set, later calls skip both init and any notification, so only the first
            // successful attempt notifies success.
            if (!initialized) {
                if (initAdmob(context, initConfig.getAppId())) {
                    initialized = true;
                    notifySuccess();
                } else {
                    notifyFail("admob init fail");
                }
            }
        }
    }
}
