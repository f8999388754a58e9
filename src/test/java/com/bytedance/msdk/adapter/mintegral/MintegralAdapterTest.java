/*
 * Exercises the Mintegral reward, full-video, interstitial, splash, banner and native loaders
 * through Host under Robolectric. It checks the events that each load and show records and, with
 * indexOf, the order of some of them. Each test gets a new instance and so a fresh Host whose
 * event list starts empty; tests that need a second load with separate events make extra Hosts.
 * Some tests call a loader directly with setHost and realLoader to control when its work runs, or
 * feed a loader's listener by hand.
 */
package com.bytedance.msdk.adapter.mintegral;

import android.view.View;
import android.view.ViewGroup;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.msdk.example.Host;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.mbridge.msdk.nativex.view.MBMediaView;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.widget.MBAdChoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MintegralAdapterTest {

    private static final String PKG = "com.bytedance.msdk.adapter.mintegral.";

    /**
     * JUnit makes a new instance for each test method, so this Host and its Activity are never
     * shared between tests.
     */
    private final Host host = new Host();

    /**
     * Defaults to one ad and no timeout; tests raise adCount or set adSubType, originType,
     * express, width or adm on the returned slot.
     */
    private static MediationAdSlotValueSet slot(String adnId) {
        MediationAdSlotValueSet slot = new MediationAdSlotValueSet();
        slot.adnId = adnId;
        slot.adCount = 1;
        return slot;
    }

    /**
     * Counts the events that start with the prefix; the feed tests need a count because contains
     * would pass with only one of two ads reporting.
     */
    private int count(String prefix) {
        int n = 0;
        for (String event : host.events) {
            n += event.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void rewardShowsAndGrantsRewardBeforeClose() throws Exception {
        List<Bridge> ads = host.load(PKG + "MintegralRewardLoader", slot("unit"));
        host.showInActivity(ads.get(0));
        assertTrue(host.events.contains("8230"));
        // The reward event carrying amount 1 and name reward must be recorded before 8116.
        assertTrue(host.events.indexOf("8231 {8017=true, 8018=1, 8019=reward}") < host.events.indexOf("8116"));
    }

    @Test
    public void fullVideoShowsThenDestroys() throws Exception {
        List<Bridge> ads = host.load(PKG + "MintegralFullVideoLoader", slot("unit"));
        assertTrue(host.events.contains("notifyAdCache [-1, ]"));
        host.showInActivity(ads.get(0));
        // 1026 must fall between 1008 and 1014.
        assertTrue(host.events.indexOf("1008") < host.events.indexOf("1026"));
        assertTrue(host.events.indexOf("1026") < host.events.indexOf("1014"));
        // After 8109, a call to 8120 must answer Boolean.TRUE.
        ads.get(0).call(8109, null, Void.class);
        assertEquals(Boolean.TRUE, ads.get(0).call(8120, null, Boolean.class));
    }

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        List<Bridge> ads = host.load(PKG + "MintegralInterstitialLoader", slot("unit"));
        host.showInActivity(ads.get(0));
        assertTrue(host.events.indexOf("1008") < host.events.indexOf("1014"));
    }

    @Test
    public void splashShowsInTheContainerAndDismisses() throws Exception {
        List<Bridge> ads = host.load(PKG + "MintegralSplashLoader", slot("unit"));
        ViewGroup container = host.showSplash(ads.get(0));
        // The splash ad must add exactly one child to the container that Host made.
        assertEquals(1, container.getChildCount());
        assertTrue(host.events.indexOf("1008") < host.events.indexOf("1011"));
    }

    @Test
    public void bannerShowsAndForwardsClick() throws Exception {
        List<Bridge> ads = host.load(PKG + "MintegralBannerLoader", slot("unit"));
        View view = host.showView(ads.get(0), false);
        assertTrue(view instanceof MBBannerView);
        assertTrue(host.events.contains("1008"));
        assertTrue(host.events.contains("1009"));
    }

    @Test
    public void templateNativeInBannerSlotGivesItsView() throws Exception {
        MediationAdSlotValueSet slot = slot("unit");
        // adSubType 4 with originType 1 makes the banner loader load a template native ad, which
        // 8140 reports with 8033=true. showView then renders it with 6083 before taking the view.
        slot.adSubType = 4;
        slot.originType = 1;
        List<Bridge> ads = host.load(PKG + "MintegralBannerLoader", slot);
        assertTrue(host.events.contains("8140 {8033=true}"));
        assertTrue(host.showView(ads.get(0), true) != null);
        assertTrue(host.events.contains("1009"));
    }

    @Test
    public void selfRenderNativeInBannerSlotBindsMediaAndAdChoice() throws Exception {
        MediationAdSlotValueSet slot = slot("unit");
        slot.adSubType = 4;
        // originType 2 takes the self-render path. Host.bindNative adds title, description,
        // source, call-to-action, image, icon and media in that order, so child 6 is the media
        // frame and must hold an MBMediaView.
        slot.originType = 2;
        List<Bridge> ads = host.load(PKG + "MintegralBannerLoader", slot);
        assertTrue(host.has("8140 {"));
        ViewGroup container = host.bindNative(ads.get(0));
        View adChoice = container.findViewById(R.id.tt_mediation_mtg_ad_choice);
        assertTrue(adChoice instanceof MBAdChoice);
        ViewGroup media = (ViewGroup) container.getChildAt(6);
        assertTrue(media.getChildAt(0) instanceof MBMediaView);
        assertTrue(host.events.contains("1008"));
        assertTrue(host.events.contains("1009"));
    }

    @Test
    public void expressNativeFeedRendersEachAdAtDefaultRatio() throws Exception {
        MediationAdSlotValueSet slot = slot("unit");
        slot.adCount = 2;
        slot.express = true;
        // With width 640, each express ad reports a render size of 640.0 by 500.0; the count
        // expects one such report per ad.
        slot.width = 640;
        List<Bridge> ads = host.load(PKG + "MintegralNativeLoader", slot);
        assertEquals(2, ads.size());
        for (Bridge ad : ads) {
            assertTrue(host.showView(ad, true) != null);
        }
        assertEquals(2, count("notifyRenderSuccess [640.0, 500.0]"));
        assertEquals(2, count("notifyOnClickAd"));
    }

    @Test
    public void selfRenderNativeFeedBindsEachAdAndTracksDownload() throws Exception {
        MediationAdSlotValueSet slot = slot("unit");
        slot.adCount = 2;
        List<Bridge> ads = host.load(PKG + "MintegralNativeLoader", slot);
        assertEquals(2, ads.size());
        for (Bridge ad : ads) {
            host.bindNative(ad);
        }
        assertEquals(2, count("notifyOnShowAd"));
        assertEquals(2, count("notifyOnClickAd"));
        // Binding and clicking each of the two ads must record show, click and download-finished
        // once per ad.
        assertEquals(2, count("notifyOnDownloadFinished"));
    }

    @Test
    public void overlappingFeedLoadsEachCompleteAndOneWithoutActivityFails() throws Exception {
        // Two loaders whose loads overlap count only their own callbacks.
        MediationAdSlotValueSet slot = slot("unit");
        slot.adCount = 2;
        Host other = new Host();
        // Both loads start before the main looper runs, so their work overlaps; setHost passes no
        // GM bridge.
        MintegralNativeLoader first = new MintegralNativeLoader();
        first.setHost(null, slot, host);
        first.realLoader(host.activity, slot);
        MintegralNativeLoader second = new MintegralNativeLoader();
        second.setHost(null, slot, other);
        second.realLoader(other.activity, slot);
        // One idle call is enough, because both Hosts share the single main looper.
        host.idle();
        // Each Host must see "notifyAdSuccess 2", two ads each, which shows neither loader took
        // the other's callbacks.
        assertTrue(host.events.contains("notifyAdSuccess 2"));
        assertTrue(other.events.contains("notifyAdSuccess 2"));
        // A self-render feed needs an Activity, as a template feed does.
        Host plain = new Host();
        MintegralNativeLoader third = new MintegralNativeLoader();
        third.setHost(null, slot, plain);
        // Passing an application context instead of an Activity fails at once: the failure is the
        // only event, recorded before any idle.
        third.realLoader(plain.activity.getApplicationContext(), slot);
        assertEquals(Collections.singletonList("notifyAdFailed [80001, 需要Activity ,但传的是context]"), plain.events);
    }

    @Test
    public void bidTokenTakesTheBidPath() throws Exception {
        MediationAdSlotValueSet slot = slot("unit");
        // A non-null adm sends the load down the bid path; 8121 must then report AD_IS_READY.
        slot.adm = "token";
        List<Bridge> ads = host.load(PKG + "MintegralRewardLoader", slot);
        assertEquals(MediationConstant.AdIsReadyStatus.AD_IS_READY,
                ads.get(0).call(8121, null, MediationConstant.AdIsReadyStatus.class));
        host.showInActivity(ads.get(0));
        assertTrue(host.has("8231 {8017=true"));
        // A bid native feed asks for one ad, whatever the slot's count.
        Host feed = new Host();
        // The slot still holds adm "token", so this native load is also a bid load and yields one
        // ad for a count of 2.
        slot.adCount = 2;
        assertEquals(1, feed.load(PKG + "MintegralNativeLoader", slot).size());
    }

    @Test
    public void emptyUnitIdFailsLoadOnce() throws Exception {
        // An empty unit id returns no ads and records failure 80001.
        assertTrue(host.load(PKG + "MintegralRewardLoader", slot("")).isEmpty());
        assertTrue(host.events.contains("notifyAdFailed [80001, unit id is empty]"));
        // Of a feed of two, only the last failure is sent.
        Host feed = new Host();
        MediationAdSlotValueSet slot = slot("");
        slot.adCount = 2;
        feed.load(PKG + "MintegralNativeLoader", slot);
        feed.idle();
        // After idling, the feed of two has recorded exactly one event, the failure.
        assertEquals(Collections.singletonList("notifyAdFailed [80001, unit id is empty]"), feed.events);
    }

    @Test
    public void downloadPhraseRuleIsCaseSensitive() throws Exception {
        MediationAdSlotValueSet slot = slot("unit");
        slot.adSubType = 4;
        slot.originType = 2;
        List<Bridge> ads = host.load(PKG + "MintegralBannerLoader", slot);
        // The first recorded event is the load's 8140 values, which carry 8059=4.
        assertTrue(host.events.get(0).contains("8059=4"));
        ((MintegralBannerLoader.MTNativeAd) ads.get(0)).nativeAdListener
                .onAdLoaded(Collections.singletonList(new Campaign("unit", "Install")), 0);
        // Calling onAdLoaded directly with a campaign built with "Install" records new values, and
        // the second-to-last event must then carry 8059=3.
        assertTrue(host.events.get(host.events.size() - 2).contains("8059=3"));
    }

    @Test
    public void viewBinderKeepsEachGroupImage() {
        // Ids 11, 12 and 13 set on the builder must come through Utils.buildViewBinder in the same
        // group-image fields.
        MediationViewBinder binder = new MediationViewBinder.Builder(1)
                .groupImage1Id(11).groupImage2Id(12).groupImage3Id(13).build();
        MediationViewBinder copy = Utils.buildViewBinder(binder);
        assertEquals(11, copy.groupImage1Id);
        assertEquals(12, copy.groupImage2Id);
        assertEquals(13, copy.groupImage3Id);
    }
}
