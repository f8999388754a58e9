/*
 * End-to-end tests for AdClickManager.onAdClick covering deep links, landing pages and APK
 * download ads. Each test builds an AdInfo from an ad that ServerStandIn returns, sometimes
 * rewriting it into a download ad, and then clicks it. It then checks the started activity, the
 * callbacks that fired, the DownloadService task and the tracking URLs the server recorded in
 * trackedUrls. Tracking and downloads complete asynchronously, so those checks poll with await.
 */
package com.tencent.klevin.click;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.LandingPageActivity;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.download.apkdownloader.DownloadService;
import com.tencent.klevin.download.apkdownloader.DownloadTask;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.tencent.klevin.ads.bean.AdInfoTest.askStandIn;
import static com.tencent.klevin.ads.bean.AdInfoTest.parsed;
import static com.tencent.klevin.config.adconfig.AdConfigTest.await;
import static com.tencent.klevin.config.adconfig.AdConfigTest.init;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A click as an ad screen hands it to AdClickManager.onAdClick, after KlevinManager.init with the server stand-in;
 * the stand-in's ads are landing-page ads (delivery type 2) with a deep link that no app handles.
 */
@RunWith(RobolectricTestRunner.class)
public class AdClickManagerTest {

    /**
     * Set in setUp before every test.
     */
    private ServerStandIn server;
    private Application app;
    /**
     * Records the callbacks in the order they fire, so an assertion such as "[landing]" checks
     * both which callback ran and that it ran only once.
     */
    private final List<String> callbacks = new ArrayList<>();
    private final AdClickManager.ClickCallback callback = new AdClickManager.ClickCallback() {
        @Override
        public void onDeepLinkOpened() {
            callbacks.add("deeplink");
        }

        @Override
        public void onLandingPageOpened() {
            callbacks.add("landing");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = ServerStandIn.start();
        init("2024", server.url());
        app = RuntimeEnvironment.getApplication();
        // 与设备相同：没有应用处理的 intent 启动失败
        shadowOf(app).checkActivities(true);
    }

    /**
     * The nanoTime suffix keeps every req distinct, so tracking URLs left by other tests or
     * earlier clicks on the server never match this test's checks.
     */
    private static String req(String name) {
        return "req-" + name + "-" + System.nanoTime();
    }

    /**
     * Takes the first ad of the first position in the server's response.
     */
    private static Sspservice.Ad standInAd(String req, long posId) throws Exception {
        return askStandIn(req, posId).posAd[0].ad[0];
    }

    /** A download ad (delivery type 3) whose landing page is the given file of the stand-in, with its own package. */
    private AdInfo downloadAd(String req, long posId, String file) throws Exception {
        Sspservice.Ad ad = standInAd(req, posId);
        ad.deliveryType = 3;
        // An empty file name leaves the landing page empty; the no-package-URL test relies on
        // this.
        ad.landingPage = file.isEmpty() ? "" : server.url() + "files/" + file;
        // The package name is derived from the unique req, e.g. "req-download-12" becomes
        // "com.example.req_download_12", so DownloadService never finds a task left by another
        // test.
        ad.appPackageName = "com.example." + req.replace('-', '_');
        return parsed(req, posId, ad);
    }

    private void awaitTracked(String req, long posId, final String event) throws Exception {
        // The whole tracking path must match exactly, including the position and every extra
        // parameter appended to the event type.
        final String url = "/track/event?req=" + req + "&pos=" + posId + "&type=" + event;
        await(url, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.trackedUrls.contains(url);
            }
        });
    }

    /**
     * Counts matches rather than testing for one, for checks that need an event to occur exactly
     * zero or two times.
     */
    private int tracked(String req, String event) {
        int count = 0;
        // Iterates over an array snapshot, because the server may record new URLs while the loop
        // runs.
        for (String url : server.trackedUrls.toArray(new String[0])) {
            // The "&" after req stops one req matching another that extends it, e.g. "req-a-12"
            // against "req-a-123".
            if (url.startsWith("/track/event?req=" + req + "&") && url.endsWith("&type=" + event)) {
                count++;
            }
        }
        return count;
    }

    private static DownloadService downloads() {
        return ServiceRouter.getInstance().getService(DownloadService.class);
    }

    /**
     * With finished false, the task only needs to exist; with finished true, it must also report
     * isFinished.
     */
    private static void awaitTask(final String pkg, final boolean finished) throws Exception {
        await(pkg + (finished ? " finished" : " started"), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DownloadTask task = downloads().getTask(pkg);
                return task != null && (!finished || task.isFinished());
            }
        });
    }

    @Test
    public void clickOpensADeepLinkThatAnAppHandles() throws Exception {
        ComponentName handler = new ComponentName("com.example.handler", "com.example.handler.Main");
        // Registers an activity with a VIEW filter for the klevinstandin scheme, so under
        // checkActivities(true) the ad's deep link resolves and starts.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("klevinstandin");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
        String req = req("deeplink");
        AdInfo ad = parsed(req, 5004, standInAd(req, 5004));

        AdClickManager.onAdClick(ad, null, callback);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("klevinstandin://ad/5004", opened.getDataString());
        assertEquals("[deeplink]", callbacks.toString());
        // Only the deep-link callback runs, and the click is tracked as type 11 with jump=1 and
        // delivery=1.
        awaitTracked(req, 5004, "11&jump=1&delivery=1");
    }

    @Test
    public void clickWithoutAHandledDeepLinkOpensTheLandingPage() throws Exception {
        String req = req("landing");
        AdInfo ad = parsed(req, 5005, standInAd(req, 5005));

        AdClickManager.onAdClick(ad, null, callback);

        // With no app for the deep link, the click falls back to LandingPageActivity instead of
        // failing.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LandingPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("[landing]", callbacks.toString());
        awaitTracked(req, 5005, "11&jump=2&delivery=1");
        // The fallback produces two tracking events, one with jump=2 and delivery=1 and another
        // with jump=1 and delivery=2, and both must arrive.
        awaitTracked(req, 5005, "11&jump=1&delivery=2");

        // Builds the activity from the very intent that was started, and expects its content
        // view's first child to be the WebView loading the ad's landing page file.
        LandingPageActivity page = Robolectric.buildActivity(LandingPageActivity.class, opened).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.url() + "files/5005-landing.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void clickOnADownloadAdDownloadsTheApkThroughDownloadService() throws Exception {
        String req = req("download");
        AdInfo ad = downloadAd(req, 5014, "click-app.apk?size=200000");

        AdClickManager.onAdClick(ad, null, callback);

        awaitTask(ad.getAppPackageName(), true);
        // The downloaded file's length must equal the size that the URL asked the server for.
        assertEquals(200000, new File(downloads().getTask(ad.getAppPackageName()).getFilePath()).length());
        // A download click calls neither callback.
        assertTrue(callbacks.isEmpty());
        awaitTracked(req, 5014, "11&jump=1&delivery=3");
        // 第一次点击：任务在点击前不存在
        assertEquals(0, tracked(req, "3&dl=ad_apk_download_start_exist"));
    }

    @Test
    public void clicksOnAnExistingTaskTrackItAndOnAFinishedOneAlsoItsEnd() throws Exception {
        String req = req("again");
        // The delay parameter in the requested URL keeps the download running long enough for the
        // second click to find the task unfinished.
        AdInfo ad = downloadAd(req, 5024, "click-slow.apk?size=65536&delay=300");
        String pkg = ad.getAppPackageName();
        AdClickManager.onAdClick(ad, null, callback);
        awaitTask(pkg, false);

        // A click while the task is running tracks start_exist but not start_done.
        AdClickManager.onAdClick(ad, null, callback);
        awaitTracked(req, 5024, "3&dl=ad_apk_download_start_exist");
        assertEquals(0, tracked(req, "3&dl=ad_apk_download_start_done"));

        awaitTask(pkg, true);
        // A click after the task finishes tracks start_done and another start_exist, so
        // start_exist is expected twice in total.
        AdClickManager.onAdClick(ad, null, callback);
        awaitTracked(req, 5024, "3&dl=ad_apk_download_start_done");
        // 两个追踪请求各自发出，到达顺序不定
        await("second start_exist", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tracked(req, "3&dl=ad_apk_download_start_exist") == 2;
            }
        });
    }

    @Test
    public void downloadAdWithoutAPackageUrlTracksAFailedJump() throws Exception {
        String req = req("nourl");
        // An empty landing page leaves the download ad without a package URL.
        AdInfo ad = downloadAd(req, 5034, "");

        AdClickManager.onAdClick(ad, null, callback);

        awaitTracked(req, 5034, "11&jump=2&delivery=3");
        // The failed jump starts no download task and no activity.
        assertNull(downloads().getTask(ad.getAppPackageName()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadDoesNotStartNowOnANetworkThatTheMediaAppDoesNotName() {
        // 媒体未设置直接下载的网络类型，云控也未开下载弹窗：同意后也不立即下载
        assertFalse(AdClickManager.shouldDownloadNow(false, 0));
        // The same false result is expected for either value of the boolean when the second
        // argument is 0.
        assertFalse(AdClickManager.shouldDownloadNow(true, 0));
        // Clearing the active network changes nothing: the result is still false.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(AdClickManager.shouldDownloadNow(true, 0));
    }
}
