/*
 * Drives the Klevin adapter's init and its interstitial, reward and splash loaders through Host
 * under Robolectric. The tests run against a local ServerStandIn, whose URL reaches the SDK
 * through the klevin.server system property. Most tests use klevin() to init and then wait for the
 * server's config. Each then loads one ad by posId, shows it, and checks the events Host recorded
 * and the screen steps KlevinScreens performed. Where a test makes a second Host without klevin(),
 * it relies on the SDK that the first Host in the same JVM already initialised.
 */
package com.bytedance.msdk.adapter.klevin;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.msdk.example.Host;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationValueSetBuilder;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.tencent.klevin.SdkManager;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.RewardAdActivity;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.ConfigStore;
import com.tencent.klevin.standin.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric simulates the SDK's activities, broadcasts, media player and main looper inside the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class KlevinAdapterTest {

    /**
     * Host.init creates this class reflectively with newInstance, then calls setHost and
     * realInitAdn on it.
     */
    private static final String INIT = "com.bytedance.msdk.adapter.klevin.KlevinAdapterConfiguration";
    /**
     * A loader's simple name goes after this prefix to form the class name that Host.load
     * instantiates.
     */
    private static final String PKG = "com.bytedance.msdk.adapter.klevin.";

    /** A host with the SDK initialised against the stand-in for the app, once its config is there. */
    private static Host klevin(String appId) throws Exception {
        // The property has to be set before init so the SDK picks up this server's address; tests
        // call start() again later to read what the server recorded.
        System.setProperty("klevin.server", ServerStandIn.start().url());
        Host host = new Host();
        host.init(INIT, appId);
        // Blocks for up to 10 s until the application has sent at least two ACTION_CONFIG_UPDATE
        // broadcasts, so later loads start after the server's config has arrived.
        host.awaitKlevinConfig();
        return host;
    }

    /**
     * Builds a one-ad slot with a 3000 load timeout. The reward name and amount come back in the
     * 8231 values that the reward tests check, as 8019=coins and 8018=10.
     */
    private static MediationAdSlotValueSet slot(String posId) {
        MediationAdSlotValueSet slot = new MediationAdSlotValueSet();
        slot.adnId = posId;
        slot.adCount = 1;
        slot.loadTimeOut = 3000;
        slot.rewardName = "coins";
        slot.rewardAmount = 10;
        return slot;
    }

    /**
     * Fails unless the load handed back exactly one ad, so an empty list from a failed load stops
     * the test here rather than at get(0).
     */
    private static Bridge one(List<Bridge> ads) {
        assertEquals(1, ads.size());
        return ads.get(0);
    }

    /**
     * Checks exact event strings in any order, unlike Host.has, which matches prefixes; on failure
     * the message prints the whole event list.
     */
    private static void assertEvents(Host host, String... events) {
        assertTrue(host.events.toString(), host.events.containsAll(Arrays.asList(events)));
    }

    @Test
    public void initReportsSuccessAndVersions() throws Exception {
        // Inits without klevin(), so these checks run right after init without waiting for the
        // server config.
        System.setProperty("klevin.server", ServerStandIn.start().url());
        Host host = new Host();
        host.init(INIT, "1234567");
        assertTrue(host.has("notifySuccess"));
        // Host.init records each of 8101, 8104 and 8105 as "version id = value". 8105 answers with
        // "example-host", the gromoreVersion that Host puts in the init config.
        assertTrue(host.events.contains("version 8101 = 2.11.0.3.11"));
        assertTrue(host.events.contains("version 8104 = 2.11.0.3"));
        assertTrue(host.events.contains("version 8105 = example-host"));
        // Init loaded the config that ships in the assets and registered the config service.
        assertTrue(new File(SdkManager.getInstance().getStorageDir(), "AdConfig").isFile());
        assertNotNull(ServiceRouter.getInstance().getService(ConfigStore.class));
    }

    @Test
    public void emptyAppIdFailsWith80000() throws Exception {
        Host host = new Host();
        host.init(INIT, "");
        assertTrue(host.events.contains("notifyFail [80000, appId is empty]"));
    }

    @Test
    public void interstitialLoadsAndItsScreenSendsShowClickClose() throws Exception {
        Host host = klevin("1234567");
        host.showInActivity(one(host.load(PKG + "KlevinInterstitialLoader", slot("1004"))));
        // Comparing the list's toString checks the exact sequence, so the order of open, clicks,
        // close and finish matters too.
        assertEquals("[open InterstitialAdActivity, click, click opened LandingPageActivity, close, finished]", host.screen.toString());
        assertEvents(host, "1008", "1009", "1014");

        // This fresh Host skips klevin() because the SDK is already initialised. For posId 1009 no
        // ad comes back, so load returns an empty list and failure 15005 is recorded.
        Host noAd = new Host();
        assertTrue(noAd.load(PKG + "KlevinInterstitialLoader", slot("1009")).isEmpty());
        assertEvents(noAd, "notifyAdFailed [15005, 数据解析无Ad]");
    }

    @Test
    public void downloadInterstitialsClickDownloadsTheApkFromTheStandInAndOpensItsInstall() throws Exception {
        Host host = klevin("1234567");
        host.showInActivity(one(host.load(PKG + "KlevinInterstitialLoader", slot("1006"))));
        // Both clicks must open this same intent: a VIEW on the file-provider URI of the
        // downloaded APK, with the APK mime type.
        String install = "click opened android.intent.action.VIEW content://com.tapsdk.tapad.klevin.fileProvider/klevin_download/"
                + "com.example.ad1006.apk application/vnd.android.package-archive";
        // Screen step 2 is the completed download, step 3 the install opened by the first click,
        // and step 6 the install opened by the second click.
        assertTrue(host.screen.toString(), host.screen.get(2).startsWith("download com.example.ad1006: COMPLETE "));
        assertEquals(install, host.screen.get(3));
        // the second click finds the finished task and opens its install again, without downloading it again
        assertEquals(install, host.screen.get(6));
        List<String> files = ServerStandIn.start().fileRequests;
        // Collections.frequency iterates the list, so the list's own lock is held for the whole
        // count; the APK must have been requested exactly once.
        synchronized (files) {
            assertEquals(1, Collections.frequency(files, "1006-app.apk -"));
        }
        String tracked = ServerStandIn.start().trackedUrls.toString();
        // The tracked URLs must carry query parts for posId 1006 with type 11 and with type 3.
        assertTrue(tracked, tracked.contains("&pos=1006&type=11&jump=1&delivery=3"));
        assertTrue(tracked, tracked.contains("&pos=1006&type=3&dl=ad_apk_download_start_done"));
    }

    @Test
    public void rewardLoadsCachedAndItsScreenRewardsWithTheSlotsAmountAndName() throws Exception {
        Host host = klevin("1234567");
        host.showInActivity(one(host.load(PKG + "KlevinRewardLoader", slot("1002"))));
        // The 8231 values echo the slot's reward amount 10 and name coins; assertEvents does not
        // check the order of these events.
        assertEvents(host, "notifyAdCache [-1, ]", "8230", "8115", "8118", "8231 {8017=true, 8018=10, 8019=coins}", "8116");
        // The skip case below does record 8119 after its skip click; a show watched to the end
        // must not.
        assertFalse(host.has("8119"));
    }

    @Test
    public void splashLoadsAndItsViewSendsShowClickSkipClose() throws Exception {
        Host host = klevin("1234567");
        host.showSplash(one(host.load(PKG + "KlevinSplashLoader", slot("1000"))));
        // The first screen step names the view class that was placed in the splash container.
        assertEquals("splash view SplashAdView", host.screen.get(0));
        assertEvents(host, "1008", "1009", "1019", "1011");
    }

    @Test
    public void webInterstitialRendersTheStandInsTemplateAndSendsShowClickClose() throws Exception {
        // Under app id 1234561 the same posId 1004 opens InterstitialWebAdActivity and renders the
        // server's template 104, instead of opening InterstitialAdActivity.
        Host host = klevin("1234561");
        host.showInActivity(one(host.load(PKG + "KlevinInterstitialLoader", slot("1004"))));
        assertEquals("[open InterstitialWebAdActivity, page loaded: Template 104, click, click opened LandingPageActivity, close, finished]",
                host.screen.toString());
        assertEvents(host, "1008", "1009", "1014");
    }

    @Test
    public void webInterstitialPlaysItsVideoWhereThePageSaysReportsItAndOpensTheDetailPage() throws Exception {
        Host host = klevin("1234561");
        host.showInActivity(one(host.load(PKG + "KlevinInterstitialLoader", slot("1005"))));
        // Comparing the whole list checks order. The page must load, the video from the server's
        // files path must be overlaid and played to completion, and its report sent, all before
        // the click.
        assertEquals(Arrays.asList("open InterstitialWebAdActivity", "page loaded: Template 105 (video)",
                "video " + ServerStandIn.start().url() + "files/1005-video.mp4", "video overlay at 0,0 320x180 px",
                "video start", "video complete", "reported video_play true, video_complete true",
                "click", "click opened NativeAdDetailActivity", "close", "finished"), host.screen);
        assertEvents(host, "1008", "1009", "1014");
    }

    /** Shows a reward ad and builds its screen, leaving the user's part to the test. */
    private static ViewGroup rewardScreen(Host host, String posId) throws Exception {
        one(host.load(PKG + "KlevinRewardLoader", slot(posId)))
                .call(8113, MediationValueSetBuilder.create().add(20033, host.activity).build(), Void.class);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String video = ((AdInfo) intent.getSerializableExtra("adInfo")).getCreativeLocalFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return (ViewGroup) ((ViewGroup) Robolectric.buildActivity(RewardAdActivity.class, intent).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due; this is how
     * the tests let playback time pass.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void rewardComesOnlyOnceTheRewardTimeHasPassedAndNotAfterASkip() throws Exception {
        Host host = klevin("1234567");
        rewardScreen(host, "1003");
        // There is no reward after 29000 ms but there is one after 30500 ms, so the reward time
        // falls between the two.
        idleFor(29000);
        assertFalse(host.has("8231"));
        idleFor(1500);
        assertTrue(host.has("8231"));

        // No klevin() here, because the SDK stays initialised from the first Host in this test.
        Host skipping = new Host();
        ViewGroup screen = rewardScreen(skipping, "1002");
        idleFor(10000);
        // Child 1 of the reward screen's root is clicked 10 s in. After 30 s more, the screen has
        // sent 8119 and 8116 but not 8231.
        screen.getChildAt(1).performClick();
        idleFor(30000);
        assertEvents(skipping, "8230", "8119", "8116");
        assertFalse(skipping.has("8231"));
    }
}
