package com.bytedance.msdk.example;

import android.text.TextUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.tencent.klevin.standin.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start: plays the mediation host for one adapter, from -D inputs (see README). It inits the
 * adapter, loads through a loader, then shows or binds each ad the way its type asks, printing every
 * event that the adapter sends to the host. With -Dtapad it renders the tapad interstitial view
 * instead (TapadExample). The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        String tapad = System.getProperty("tapad");
        if (!TextUtils.isEmpty(tapad)) {
            TapadExample.run(host, tapad);
            return;
        }
        String init = System.getProperty("init");
        if (!TextUtils.isEmpty(init)) {
            if (init.contains(".klevin.")) {
                // The klevin SDK calls its servers: point it at the stand-in on loopback.
                System.setProperty("klevin.server", ServerStandIn.start().url());
            }
            host.init(init, System.getProperty("appId", ""));
            if (init.contains(".klevin.")) {
                host.awaitKlevinConfig();
            }
        }
        String loader = System.getProperty("loader");
        if (TextUtils.isEmpty(loader)) {
            return;
        }
        MediationAdSlotValueSet slot = new MediationAdSlotValueSet();
        slot.adnId = System.getProperty("adnId", "");
        slot.adCount = Integer.getInteger("adCount", 1);
        slot.width = Integer.getInteger("width", 0);
        slot.height = Integer.getInteger("height", 0);
        slot.adSubType = Integer.getInteger("subType", 0);
        slot.originType = Integer.getInteger("origin", 0);
        slot.muted = Boolean.getBoolean("muted");
        slot.express = Boolean.getBoolean("express");
        slot.rewardName = System.getProperty("rewardName", "");
        slot.rewardAmount = Integer.getInteger("rewardAmount", 0);
        slot.adm = System.getProperty("adm", "");
        slot.loadTimeOut = Integer.getInteger("timeout", 3000);
        List<Bridge> ads = host.load(loader, slot);
        for (Bridge ad : ads) {
            show(host, loader, slot, ad);
        }
    }

    /** The host shows each ad type its own way: by the loader's ad type and the slot. */
    private static void show(Host host, String loader, MediationAdSlotValueSet slot, Bridge ad) {
        boolean nativeInBanner = loader.contains("Banner") && slot.adSubType == 4;
        if (loader.contains("Splash")) {
            host.showSplash(ad);
        } else if (loader.contains("Native") || nativeInBanner) {
            if (slot.express || nativeInBanner && slot.originType == 1) {
                host.showView(ad, true);
            } else {
                host.bindNative(ad);
            }
        } else if (loader.contains("Banner")) {
            host.showView(ad, false);
        } else {
            host.showInActivity(ad);
        }
    }
}
