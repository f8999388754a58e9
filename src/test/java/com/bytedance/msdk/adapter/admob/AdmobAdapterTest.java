/*
 * Robolectric tests that drive the AdMob adapter's configuration and loaders through a Host, which
 * loads ad bridges by class name and records events as text in host.events. Each test loads one
 * format, shows or binds it, and asserts on which event strings were recorded and in what order;
 * tests that need a clean event log create a second Host.
 */
package com.bytedance.msdk.adapter.admob;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.msdk.example.Host;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdmobAdapterTest {

    private static final String PKG = "com.bytedance.msdk.adapter.admob.";

    private final Host host = new Host();

    /**
     * Minimal slot: the given adn id and one ad; tests change adCount, adSubType and originType on
     * the returned object.
     */
    private static MediationAdSlotValueSet slot(String adnId) {
        MediationAdSlotValueSet slot = new MediationAdSlotValueSet();
        slot.adnId = adnId;
        slot.adCount = 1;
        return slot;
    }

    @Test
    public void initReportsSuccessAndVersions() throws Exception {
        host.init(PKG + "AdmobAdapterConfiguration", "app");
        assertTrue(host.has("notifySuccess"));
        // The version events are matched as whole strings, so any change to the adapter's or SDK's
        // version text fails this test.
        assertTrue(host.events.contains("version 8101 = 17.2.0.49"));
        assertTrue(host.events.contains("version 8104 = 17.2.0"));
        assertTrue(host.events.contains("version 8105 = example-host"));
    }

    @Test
    public void bannerLoadsWithoutFailureAndForwardsClick() throws Exception {
        List<Bridge> ads = host.load(PKG + "AdmobBannerLoader", slot("unit"));
        host.idle();
        assertEquals(1, ads.size());
        assertFalse(host.has("notifyAdFailed"));
        host.showView(ads.get(0), false);
        assertTrue(host.events.contains("1009"));
    }

    @Test
    public void nativeInBannerSlotNeedsOriginTwo() throws Exception {
        MediationAdSlotValueSet slot = slot("unit");
        // A native ad requested in a banner slot: originType 2 loads it, while the same slot with
        // originType 1 fails below with code 80001.
        slot.adSubType = 4;
        slot.originType = 2;
        List<Bridge> ads = host.load(PKG + "AdmobBannerLoader", slot);
        assertEquals(1, ads.size());
        assertTrue(host.has("8140 {"));
        assertTrue(host.events.toString().contains("8061=Open"));
        ViewGroup container = host.bindNative(ads.get(0));
        assertTrue(container.getChildAt(0) instanceof UnifiedNativeAdView);
        assertOrderKept((UnifiedNativeAdView) container.getChildAt(0));
        assertTrue(host.events.contains("1008"));
        assertTrue(host.events.contains("1009"));

        // A fresh Host, so the failure is not confused with the first load's events.
        Host other = new Host();
        slot.originType = 1;
        other.load(PKG + "AdmobBannerLoader", slot);
        assertTrue(other.events.contains("notifyAdFailed [80001, admob不支持信息流模版]"));
    }

    @Test
    public void nativeFeedDeliversEveryAdOnceAndBindsOnce() throws Exception {
        MediationAdSlotValueSet slot = slot("unit");
        // Two ads requested; both must arrive in a single success event carrying the count.
        slot.adCount = 2;
        List<Bridge> ads = host.load(PKG + "AdmobNativeLoader", slot);
        assertEquals(2, ads.size());
        assertTrue(host.events.contains("notifyAdSuccess 2"));
        assertTrue(host.events.toString().contains("8061=Open"));
        ViewGroup container = host.bindNative(ads.get(0));
        assertTrue(host.has("notifyOnShowAd"));
        assertTrue(host.has("notifyOnClickAd"));
        // A second bind reuses the wrapper instead of nesting another one.
        UnifiedNativeAdView wrapper = (UnifiedNativeAdView) container.getChildAt(0);
        // Rebinds through bridge call 8159 with the same container and a binder built with layout
        // id 0, checking that the wrapper is reused rather than nested.
        ads.get(0).call(8159, lastBindValues(container), Void.class);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) == wrapper);
        // The wrapper's child count is expected to stay seven after the rebind.
        assertEquals(7, wrapper.getChildCount());
        assertOrderKept(wrapper);
    }

    /** The wrapper holds the developer's views in the order that the container had them. */
    private static void assertOrderKept(UnifiedNativeAdView wrapper) {
        // Requires strictly rising ids, so it only works when the container's views were given
        // ascending ids in their original order.
        for (int i = 1; i < wrapper.getChildCount(); i++) {
            assertTrue(wrapper.getChildAt(i - 1).getId() < wrapper.getChildAt(i).getId());
        }
    }

    private static com.bykv.vk.openvk.api.proto.ValueSet lastBindValues(ViewGroup container) {
        return com.bytedance.sdk.openadsdk.mediation.bridge.MediationValueSetBuilder.create()
                .add(8067, container)
                .add(8071, new MediationViewBinder.Builder(0).build())
                .build();
    }

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        List<Bridge> ads = host.load(PKG + "AdmobInterstitialLoader", slot("unit"));
        host.showInActivity(ads.get(0));
        // The 1008 event must be recorded before the 1014 event.
        assertTrue(host.events.indexOf("1008") < host.events.indexOf("1014"));
    }

    @Test
    public void fullVideoSendsCacheThenShowEvents() throws Exception {
        List<Bridge> ads = host.load(PKG + "AdmobFullVideoLoader", slot("unit"));
        // The full-video loader reports code 80002 on the cache callback, then still shows.
        assertTrue(host.events.contains("notifyAdCache [80002, 没有cache回调]"));
        host.showInActivity(ads.get(0));
        assertTrue(host.events.contains("1008"));
        assertTrue(host.events.contains("1014"));
    }

    @Test
    public void rewardGrantsRewardWithAmountAndName() throws Exception {
        List<Bridge> ads = host.load(PKG + "AdmobRewardLoader", slot("unit"));
        host.showInActivity(ads.get(0));
        assertTrue(host.events.contains("8230"));
        // The reward event carries keys 8017, 8018 and 8019 with values true, 1 and "reward",
        // matched as text.
        assertTrue(host.has("8231 {8017=true, 8018=1, 8019=reward}"));
        assertTrue(host.events.contains("8116"));
    }

    @Test
    public void emptyAdnIdFailsLoad() throws Exception {
        // An empty adn id must give no ads and a failure with code 1, checked for both the reward
        // and interstitial loaders.
        assertTrue(host.load(PKG + "AdmobRewardLoader", slot("")).isEmpty());
        assertTrue(host.has("notifyAdFailed [1,"));
        Host other = new Host();
        assertTrue(other.load(PKG + "AdmobInterstitialLoader", slot("")).isEmpty());
        assertTrue(other.has("notifyAdFailed [1,"));
    }

    @Test
    public void readyCheckWaitsForMainThreadAndTimesOut() throws Exception {
        final Callable<Boolean> yes = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        };
        // On the test's main thread the callable's result comes back directly.
        assertTrue(AdmobAdapterUtils.isReadyInUIThread(yes));
        // Off the main thread, the answer waits for the main looper, which does not run here.
        final AtomicBoolean result = new AtomicBoolean(true);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                result.set(AdmobAdapterUtils.isReadyInUIThread(yes));
            }
        });
        thread.start();
        thread.join();
        // join returns only after the check has given up, so false here means the timeout path,
        // not the callable's answer.
        assertFalse(result.get());
        // Confirms the worker was not the main looper's thread, so the direct path could not have
        // run.
        assertTrue(Looper.getMainLooper().getThread() != thread);
    }

    @Test
    public void viewBinderKeepsEachGroupImage() {
        MediationViewBinder binder = new MediationViewBinder.Builder(1)
                .groupImage1Id(11).groupImage2Id(12).groupImage3Id(13).mediaViewIdId(14).build();
        // buildViewBinder must copy each of the three group image ids and the media view id, and
        // give a real layout id.
        MediationViewBinder copy = AdmobAdapterUtils.buildViewBinder(binder);
        assertEquals(11, copy.groupImage1Id);
        assertEquals(12, copy.groupImage2Id);
        assertEquals(13, copy.groupImage3Id);
        assertEquals(14, copy.mediaViewId);
        assertTrue(View.NO_ID != copy.layoutId);
    }
}
