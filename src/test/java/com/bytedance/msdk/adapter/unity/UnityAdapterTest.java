/*
 * Tests the Unity init and its banner and full-video loaders through Host, running the tests in
 * name order. The Unity SDK is initialised once per JVM, and the first test must still see it
 * uninitialised. The later tests call init again before loading.
 */
package com.bytedance.msdk.adapter.unity;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.msdk.example.Host;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.unity3d.ads.UnityAds;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnityAdapterTest {

    private static final String PKG = "com.bytedance.msdk.adapter.unity.";

    private final Host host = new Host();

    private static MediationAdSlotValueSet slot(String adnId) {
        MediationAdSlotValueSet slot = new MediationAdSlotValueSet();
        slot.adnId = adnId;
        return slot;
    }

    /** Runs first (name order): Unity is initialised once per test JVM. */
    @Test
    public void initReportsSuccessVersionsAndReleasesPendingBanner() throws Exception {
        // A banner load started before init polls until init completes.
        MediationAdSlotValueSet slot = slot("banner");
        // The banner gets its own Host and no GM bridge. isInitialized can only be false here if
        // no earlier test in this JVM has inited, which the name order ensures.
        final Host banner = new Host();
        UnityBannerLoader loader = new UnityBannerLoader();
        loader.setHost(null, slot, banner);
        loader.realLoader(banner.activity, slot);
        assertFalse(UnityAds.isInitialized());

        host.init(PKG + "UnityAdapterConfiguration", "game");
        assertTrue(host.has("notifySuccess"));
        assertTrue(host.events.contains("version 8101 = 4.3.0.17"));
        assertTrue(host.events.contains("version 8104 = " + UnityAds.getVersion()));
        // Runs the main looper in 10 ms steps for up to 5 s until the pending banner reports
        // success; the next line then checks that it handed back one ad.
        banner.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.has("notifyAdSuccess");
            }
        }, 5000);
        assertTrue(banner.has("notifyAdSuccess 1"));
    }

    @Test
    public void loadBannerAndClick() throws Exception {
        host.init(PKG + "UnityAdapterConfiguration", "game");
        List<Bridge> ads = host.load(PKG + "UnityBannerLoader", slot("banner"));
        assertEquals(1, ads.size());
        host.showView(ads.get(0), false);
        assertTrue(host.events.contains("1009"));
        assertTrue(host.events.contains("1016"));
    }

    @Test
    public void loadFullVideoAndShowToCompletion() throws Exception {
        host.init(PKG + "UnityAdapterConfiguration", "game");
        List<Bridge> ads = host.load(PKG + "UnityFullVideoLoader", slot("video"));
        // The full-video loader records notifyAdCache with 80002 rather than -1.
        assertTrue(host.events.contains("notifyAdCache [80002, 没有cache回调]"));
        host.showInActivity(ads.get(0));
        int start = host.events.indexOf("1008");
        // start >= 0 makes sure 1008 was recorded at all, since indexOf gives -1 for a missing
        // event.
        assertTrue(start >= 0 && start < host.events.indexOf("1026"));
        assertTrue(host.events.indexOf("1026") < host.events.indexOf("1014"));
        // A second show of the same load fails with the message of the show error.
        host.showInActivity(ads.get(0));
        assertTrue(host.has("1017 {"));
    }

    @Test
    public void loadEmptyPlacementFails() throws Exception {
        host.init(PKG + "UnityAdapterConfiguration", "game");
        // An empty placement id gives no ads and a failure with code 80001.
        assertTrue(host.load(PKG + "UnityFullVideoLoader", slot("")).isEmpty());
        assertTrue(host.has("notifyAdFailed [80001,"));
    }
}
