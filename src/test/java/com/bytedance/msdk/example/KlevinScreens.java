package com.bytedance.msdk.example;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.InterstitialWebAdActivity;
import com.tencent.klevin.ads.widget.webad.VideoAdView;
import com.tencent.klevin.ads.widget.webad.WebAdView;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.base.videoplayer.TextureVideoView;
import com.tencent.klevin.database.FullLinkRecord;
import com.tencent.klevin.database.KlevinDbHelper;
import com.tencent.klevin.download.apkdownloader.DownloadService;
import com.tencent.klevin.download.apkdownloader.DownloadTask;
import com.tencent.klevin.download.model.DownloadStatus;
import com.tencent.klevin.base.videoplayer.VideoPlayer;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.standin.ServerStandIn;
import com.tencent.klevin.webcache.WebTemplateCache;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The user's part of the klevin SDK's ad screens, after the host's show: builds the Activity that the SDK started
 * (or takes the splash view from the host's container), clicks the creative, lets the reward time or the splash
 * count pass, then closes it. For a web-template ad it also plays the page's part on the JS bridge, as the template's
 * script does (Robolectric's WebView runs no script). Videos last VIDEO_MS. Prints what it sees as "screen: ...".
 */
class KlevinScreens {

    static final int VIDEO_MS = 15000;

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A user shows an ad some time after its load: by then the web templates that the load fetched are in
     * WebTemplateCache (the load reports the ad once its creative is cached, the template comes on its own).
     */
    static void awaitTemplates(Host host) {
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws IOException {
                synchronized (ServerStandIn.start().templateUrls) {
                    for (String url : ServerStandIn.start().templateUrls) {
                        if (WebTemplateCache.getInstance().getTemplate(url) == null) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }, 5000);
    }

    /** Drives the screen that the SDK started on 8113, if it did. */
    static void drive(Host host) throws Exception {
        Intent intent = shadowOf(app()).peekNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !intent.getComponent().getClassName().startsWith("com.tencent.klevin.")) {
            return;
        }
        shadowOf(app()).getNextStartedActivity();
        device();
        host.screen("open " + simpleName(intent));
        // every video that the SDK plays is a VIDEO_MS one, prepared in 100 ms
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 100);
            }
        });
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Activity screen = controller.get();
        if (screen instanceof InterstitialWebAdActivity) {
            page(host, (InterstitialWebAdActivity) screen);
        } else {
            ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
            click(host, root.getChildAt(0));
            AdInfo ad = (AdInfo) intent.getSerializableExtra("adInfo");
            if (ad != null && ad.getDeliveryType() == 3) {
                awaitDownload(host, ad, "type=11&jump=1&delivery=3");
                // a click once it has ended finds its task: event 3 (start_exist, start_done), and the install again,
                // which awaitDownload prints whether it opened at once or later
                host.screen("click");
                root.getChildAt(0).performClick();
                host.idle();
                awaitDownload(host, ad, "type=3&dl=ad_apk_download_start_done");
            }
            int rewardSeconds = intent.getIntExtra("adRewardDuration", 0);
            if (rewardSeconds > 0) {
                host.screen("waiting " + rewardSeconds + " s");
                idleFor(rewardSeconds * 1000L + 500);
            }
            host.screen("close");
            root.getChildAt(1).performClick();
        }
        host.idle();
        if (screen.isFinishing()) {
            controller.pause().stop().destroy();
            host.screen("finished");
        }
    }

    /** Drives the splash view that 6152 put in the container, if it is the SDK's: click, a second, then skip. */
    static void driveSplash(Host host, ViewGroup container) {
        View splash = container.getChildCount() == 0 ? null : container.getChildAt(0);
        if (splash == null || !splash.getClass().getName().startsWith("com.tencent.klevin.")) {
            return;
        }
        device();
        host.screen("splash view " + splash.getClass().getSimpleName());
        ViewGroup view = (ViewGroup) splash;
        click(host, view.getChildAt(0));
        idleFor(1000);
        host.screen("skip button: " + ((TextView) view.getChildAt(1)).getText());
        view.getChildAt(1).performClick();
        host.idle();
    }

    /**
     * A download ad's click downloads its APK (DownloadService): waits, 20 s at most, until the download has ended,
     * the SDK has opened the install and the stand-in has the ad's tracking URL for the event, then prints the
     * download's end and what opened.
     */
    private static void awaitDownload(Host host, final AdInfo ad, final String event) {
        final DownloadService downloads = ServiceRouter.getInstance().getService(DownloadService.class);
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws IOException {
                DownloadTask task = downloads.getTask(ad.getAppPackageName());
                return task != null && (task.getStatus() == DownloadStatus.FAILED || task.isFinished()
                        && shadowOf(app()).peekNextStartedActivity() != null && tracked(ad, event));
            }
        }, 20000);
        DownloadTask task = downloads.getTask(ad.getAppPackageName());
        host.screen("download " + ad.getAppPackageName() + ": " + (task == null ? "none" : task.getStatus() + " " + task.getFilePath()));
        printOpened(host);
    }

    private static boolean tracked(AdInfo ad, String event) throws IOException {
        synchronized (ServerStandIn.start().trackedUrls) {
            for (String url : ServerStandIn.start().trackedUrls) {
                if (url.startsWith("/track/event?req=" + ad.getRequestId() + "&") && url.endsWith("&" + event)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * As on a device, an intent that no app handles fails to start, the package installer opens APKs, and the data
     * partition (32 GB) has 16 GB free; with -DdeepLinkApp=true an app handles the
     * stand-in's deep links (klevinstandin:).
     */
    private static void device() {
        shadowOf(app()).checkActivities(true);
        ComponentName installer = new ComponentName("com.example.installer", "com.example.installer.Install");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW);
        apk.addCategory(Intent.CATEGORY_DEFAULT);
        apk.addDataScheme("content");
        try {
            apk.addDataType("application/vnd.android.package-archive");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(installer, apk);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 << 20, 4 << 20, 4 << 20);
        if (Boolean.getBoolean("deepLinkApp")) {
            ComponentName handler = new ComponentName("com.example.handler", "com.example.handler.Main");
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(handler);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("klevinstandin");
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(handler, filter);
        }
    }

    /** Clicks the view, and prints what the click opened. */
    private static void click(Host host, View view) {
        host.screen("click");
        view.performClick();
        host.idle();
        printOpened(host);
    }

    private static void printOpened(Host host) {
        for (Intent opened; (opened = shadowOf(app()).getNextStartedActivity()) != null; ) {
            host.screen("click opened " + (opened.getComponent() != null ? simpleName(opened) : opened.getAction() + " " + opened.getData()
                    + (opened.getType() == null ? "" : " " + opened.getType())));
        }
    }

    private static String simpleName(Intent intent) {
        String name = intent.getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The template page's part: it loads, inits the bridge, reports ad_ready and ad_impression, answers where its
     * main area is (the full width at 16:9, at the top), is clicked on its main area (a video ad's video plays to
     * its end first), and closes.
     */
    private static void page(final Host host, final InterstitialWebAdActivity screen) throws Exception {
        final Field field = InterstitialWebAdActivity.class.getDeclaredField("webAdView");
        field.setAccessible(true);
        host.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return field.get(screen) != null || screen.isFinishing();
            }
        }, 5000);
        WebAdView view = (WebAdView) field.get(screen);
        if (view == null) {
            return;
        }
        WebView web = (WebView) view.getWebView();
        // the page has loaded, as the WebView reports it
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        host.idle();
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        int title = html.indexOf("<p>Template ");
        host.screen("page loaded: " + (title < 0 ? html.length() + " chars" : html.substring(title + 3, html.indexOf("</p>", title))));
        VideoAdView video = view.getVideoView();
        if (video != null) {
            video.setMediaPlayerListener(new PrintingListener(host));
        }
        toSdk(web, "klevin_init", "{}");
        toSdk(web, "klevin_events", "{\"type\":\"ad_ready\",\"para\":{}}");
        idleFor(100);
        JSONObject ask = lastToPage(web);
        if ("klevin_measure_main_resource".equals(ask.optString("handlerName"))) {
            float density = app().getResources().getDisplayMetrics().density;
            int width = Math.round(web.getMeasuredWidth() / density);
            notice(web, "{\"responseId\":\"" + ask.getString("callbackId") + "\",\"responseData\":{\"code\":0,\"para\":"
                    + "{\"left\":0,\"top\":0,\"width\":" + width + ",\"height\":" + width * 9 / 16 + "}}}");
            host.idle();
        }
        toSdk(web, "klevin_events", "{\"type\":\"ad_impression\",\"para\":{}}");
        if (video != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) video.getView().getLayoutParams();
            ViewGroup overlay = (ViewGroup) video.getView();
            for (int i = 0; i < overlay.getChildCount(); i++) {
                if (overlay.getChildAt(i) instanceof TextureVideoView) {
                    host.screen("video " + ((TextureVideoView) overlay.getChildAt(i)).getDataSource());
                }
            }
            host.screen("video overlay at " + lp.leftMargin + "," + lp.topMargin + " " + lp.width + "x" + lp.height + " px");
            idleFor(VIDEO_MS + 1000);
            host.await(new Callable<Boolean>() {
                @Override
                public Boolean call() throws IOException {
                    return reported("video_play") && reported("video_complete");
                }
            }, 5000);
            host.screen("reported video_play " + reported("video_play") + ", video_complete " + reported("video_complete"));
        }
        host.screen("click");
        toSdk(web, "klevin_events", "{\"type\":\"ad_clicked\",\"para\":{\"click_area\":1}}");
        printOpened(host);
        host.screen("close");
        toSdk(web, "klevin_events", "{\"type\":\"ad_close\",\"para\":{}}");
    }

    /** True once the SDK's log report has the record: stored for upload, or uploaded to the stand-in. */
    private static boolean reported(String cmd) throws IOException {
        for (FullLinkRecord record : KlevinDbHelper.getInstance(app()).getFullLinkDao().queryAll()) {
            if (cmd.equals(record.getMsgItem().cmd)) {
                return true;
            }
        }
        synchronized (ServerStandIn.start().uploadedLogs) {
            for (Logreport.MsgItem item : ServerStandIn.start().uploadedLogs) {
                if (cmd.equals(item.cmd)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The page calls a handler of the SDK, as the bridge script does: KlevinJBInterface.notice(message). */
    private static void toSdk(WebView web, String handler, String data) throws Exception {
        notice(web, "{\"handlerName\":\"" + handler + "\",\"data\":" + data + ",\"callbackId\":\"js_cb_" + handler + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void notice(WebView web, String message) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("KlevinJBInterface");
        Method notice = bridge.getClass().getMethod("notice", String.class);
        notice.setAccessible(true);
        notice.invoke(bridge, message);
    }

    /** The last message that the SDK sent to the page. */
    private static JSONObject lastToPage(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        String quoted = url.substring(url.indexOf("_handleMessageFromNative(") + 25, url.length() - 1);
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }

    private static class PrintingListener implements VideoPlayer.MediaPlayerListener {
        private final Host host;

        PrintingListener(Host host) {
            this.host = host;
        }

        @Override
        public void onVideoPrepare() {
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onVideoStart() {
            host.screen("video start");
        }

        @Override
        public void onVideoResume() {
        }

        @Override
        public void onVideoStop() {
        }

        @Override
        public void onVideoComplete() {
            host.screen("video complete");
        }

        @Override
        public void onVideoError(int what, int extra) {
            host.screen("video error " + what);
        }
    }
}
