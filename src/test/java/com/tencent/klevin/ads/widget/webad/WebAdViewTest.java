/*
 * Tests WebAdView, which shows a web-template ad in a Robolectric WebView. The test plays the
 * page's part: page() calls the registered bridge object's notice method as the page script would,
 * and toPage() reads the SDK's reply back out of the last URL loaded into the WebView. call()
 * joins the two into one handler request and its answer. setUp starts the SDK against
 * ServerStandIn and waits for its config. host() then builds the view and loads the template that
 * WebTemplateCache fetches from the configured URL. Host callbacks are recorded in events and
 * video callbacks in video, and reports written to the full-link database are polled with
 * reported().
 */
package com.tencent.klevin.ads.widget.webad;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.nativ.view.NativeAdDetailActivity;
import com.tencent.klevin.ads.widget.video.KlevinAdTextureVideoView;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.base.videoplayer.VideoPlayer;
import com.tencent.klevin.config.ConfigStore;
import com.tencent.klevin.database.FullLinkRecord;
import com.tencent.klevin.database.KlevinDbHelper;
import com.tencent.klevin.standin.ServerStandIn;
import com.tencent.klevin.utils.AssetReader;
import com.tencent.klevin.webcache.WebTemplateCache;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.tencent.klevin.ads.bean.AdInfoTest.askStandIn;
import static com.tencent.klevin.ads.bean.AdInfoTest.parsed;
import static com.tencent.klevin.config.adconfig.AdConfigTest.await;
import static com.tencent.klevin.config.adconfig.AdConfigTest.init;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebAdViewTest {

    /** What the host hears: "show", "click N", "close", "render", "error N". */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Records the video callbacks, such as start, complete, pause, stop and error with its code.
     */
    private final List<String> video = new CopyOnWriteArrayList<>();
    /**
     * The ServerStandIn base URL, set in setUp before each test.
     */
    private String server;

    /** Inits the SDK against the stand-in and waits for its config (bridge script and templates). */
    public static String initWithStandIn() throws Exception {
        final String server = ServerStandIn.start().url();
        init("2024", server);
        final ConfigStore store = ServiceRouter.getInstance().getService(ConfigStore.class);
        await("stand-in config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Config counts as loaded once jsbridge_url points at the server's js/bridge.js
                // and the template URL for template 104 is not empty.
                return (server + "js/bridge.js").equals(store.getString("jsbridge_url"))
                        && !store.getStringValue("template_url", 104).isEmpty();
            }
        });
        return server;
    }

    /** Runs the main looper's work; a message first, so that its idle handlers run as on a device. */
    public static void idle() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An ad of the position from the stand-in's ad server. */
    public static AdInfo ad(long posId) throws Exception {
        // System.nanoTime makes each request id unique, so records from other ads cannot match.
        String req = "req-web-" + System.nanoTime();
        return parsed(req, posId, askStandIn(req, posId).posAd[0].ad[0]);
    }

    /** The ad's template as the loader gets it: through WebTemplateCache from the URL that the config names. */
    public static String template(AdInfo info) throws Exception {
        // The template URL is looked up under the ad's own template value.
        String url = ServiceRouter.getInstance().getService(ConfigStore.class).getStringValue("template_url", info.getTemplate());
        final String[] html = new String[1];
        WebTemplateCache.getInstance().fetchSceneTemplate(url, info.getRequestId(), info.getPosition(),
                new WebTemplateCache.TemplateCallback() {
                    @Override
                    public void onSuccess(String template) {
                        html[0] = template;
                    }

                    @Override
                    public void onFailure() {
                        // A failure also fills the slot, so the wait below ends and the caller
                        // sees the string failed.
                        html[0] = "failed";
                    }
                });
        await("template", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return html[0] != null;
            }
        });
        return html[0];
    }

    /** The page calls the SDK, as the bridge script does: KlevinJBInterface.notice(message). */
    private static void page(WebView web, String message) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("KlevinJBInterface");
        Method notice = bridge.getClass().getMethod("notice", String.class);
        // setAccessible lets the call go through even when the bridge object's class is not
        // public.
        notice.setAccessible(true);
        notice.invoke(bridge, message);
    }

    /** The last message that the SDK sent to the page's WebViewJavascriptBridge._handleMessageFromNative. */
    private static JSONObject toPage(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        // The SDK sends each message as a URL calling _handleMessageFromNative with one quoted
        // argument. Skipping the 25 characters of the name and its opening bracket, and dropping
        // the closing bracket, leaves the quoted literal. JSONTokener then unquotes it to the JSON
        // text.
        String quoted = url.substring(url.indexOf("_handleMessageFromNative(") + 25, url.length() - 1);
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }

    /** The page's call of a handler, and the answer it gets. */
    private static JSONObject call(WebView web, String handler, String data) throws Exception {
        // Each request gets the callbackId js_cb_ followed by the handler name, and the answer
        // must carry the same id as its responseId.
        page(web, "{\"handlerName\":\"" + handler + "\",\"data\":" + data + ",\"callbackId\":\"js_cb_" + handler + "\"}");
        // The answer is read before idle(), so it has to be sent during the notice call. idle()
        // then runs whatever the handler posted.
        JSONObject answer = toPage(web);
        idle();
        assertEquals("js_cb_" + handler, answer.getString("responseId"));
        return answer.getJSONObject("responseData");
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        // Copies chunks until read returns -1, or 0, and gives back every byte.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static boolean reported(String cmd) {
        // Looks through every full-link record in the database for one whose message cmd matches.
        for (FullLinkRecord record : KlevinDbHelper.getInstance(RuntimeEnvironment.getApplication()).getFullLinkDao().queryAll()) {
            if (cmd.equals(record.getMsgItem().cmd)) {
                return true;
            }
        }
        return false;
    }

    @Before
    public void setUp() throws Exception {
        server = initWithStandIn();
    }

    /** Hosts the ad in an activity as the ad screen does, up to loadHtml. */
    private WebAdView host(AdInfo info) throws Exception {
        // setup() takes the activity through its lifecycle to resumed before the view is built in
        // it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        WebAdView view = new WebAdView(activity, container, info, null, template(info));
        view.setEventListener(new AdEventListener() {
            @Override
            public void onAdShow() {
                events.add("show");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onAdClick(int area) {
                events.add("click " + area);
            }

            @Override
            public void onAdError(int code, String message) {
                events.add("error " + code);
            }

            @Override
            public void onRenderSuccess() {
                events.add("render");
            }
        });
        // loadWebAd must succeed before the page load is simulated and loadHtml is called.
        assertTrue(view.loadWebAd());
        // the page loads (Robolectric's WebView runs no script: the tests play the page's part)
        shadowOf((WebView) view.getWebView()).performSuccessfulPageLoadClientCallbacks();
        view.loadHtml();
        idle();
        return view;
    }

    private static void event(WebView web, String type, String para) throws Exception {
        JSONObject answer = call(web, "klevin_events", "{\"type\":\"" + type + "\",\"para\":" + para + "}");
        assertEquals(type, 0, answer.getInt("code"));
    }

    @Test
    public void interstitialTemplateFromStandInRendersAndItsBridgeEventsReachTheHost() throws Exception {
        AdInfo info = ad(5004);
        WebAdView view = host(info);
        WebView web = (WebView) view.getWebView();
        // The loaded HTML starts with the bridge script from the assets, links the server's
        // bridge.js, contains the data-klevin-main marker and ends with the template itself.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.startsWith("<script>" + AssetReader.readAsset(RuntimeEnvironment.getApplication(), "klevin/WebViewJavascriptBridge.js")));
        assertTrue(html.contains("<script src=\"" + server + "js/bridge.js\"></script>"));
        assertTrue(html.endsWith(template(info)));
        assertTrue(html.contains("data-klevin-main"));

        JSONObject init = call(web, "klevin_init", "{}");
        assertEquals(0, init.getInt("code"));
        assertEquals("2.11.0.3", init.getString("sdk_ver"));
        // The init answer reports the SDK version and a muted state of 1.
        assertEquals("1", init.getString("is_muted"));

        // The WebView is attached to the screen only once the page reports ad_ready.
        assertNull(web.getParent());
        event(web, "ad_ready", "{}");
        assertNotNull("shown once rendered", web.getParent());
        event(web, "ad_impression", "{}");
        event(web, "ad_clicked", "{\"click_area\":2}");
        event(web, "ad_close", "{}");
        // An unknown event type gets code 1 and adds no host event.
        JSONObject unknown = call(web, "klevin_events", "{\"type\":\"ad_unknown\"}");
        assertEquals(1, unknown.getInt("code"));
        event(web, "ad_load_failed", "{}");
        // ad_ready gives render, ad_impression gives show, click_area 2 gives click 2, ad_close
        // gives close and ad_load_failed gives error 40000.
        assertEquals("[render, show, click 2, close, error 40000]", events.toString());

        view.release();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void bridgeHandlersAnswerThePage() throws Exception {
        AdInfo info = ad(5004);
        WebView web = (WebView) host(info).getWebView();
        String self = RuntimeEnvironment.getApplication().getPackageName();
        // The test app's own package counts as installed.
        assertEquals(1, call(web, "klevin_is_app_installed", "{\"pkg_name\":\"" + self + "\"}").getJSONObject("para").getInt("is_installed"));
        // Without a package, the ad's own app (not installed) is asked for.
        assertEquals(0, call(web, "klevin_is_app_installed", "{}").getJSONObject("para").getInt("is_installed"));
        // An ad for position 5004 is not a video ad.
        assertEquals(0, call(web, "klevin_is_videoAd", "{}").getJSONObject("para").getInt("is_video"));
        // klevin_report and klevin_performance both answer code 0 and store records with the cmd
        // web_cmd and web_performance.
        assertEquals(0, call(web, "klevin_report", "{\"cmd\":\"web_cmd\",\"code\":0,\"message\":\"m\",\"param\":{\"a\":1}}").getInt("code"));
        assertEquals(0, call(web, "klevin_performance", "{\"data\":[{\"key\":\"h5_klevin_domParse\",\"value\":12}]}").getInt("code"));
        JSONObject missing = call(web, "klevin_nothing", "{}");
        // An unknown handler gets an answer whose msg is handler not found.
        assertEquals("handler not found", missing.getString("msg"));
        // The records are written in the background, so they are polled.
        await("handler reports", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reported("web_cmd") && reported("web_performance");
            }
        });
    }

    @Test
    public void interceptorsServeCachedCreativeIconAndBridgeScript() throws Exception {
        final AdInfo info = ad(5004);
        // One flag for the creative and one for the icon. If either download fails, the wait below
        // times out.
        final boolean[] cached = new boolean[2];
        info.cacheAd(new AdInfo.SimpleCacheMaterialCallback() {
            @Override
            public void onCached(AdInfo ad) {
                cached[0] = true;
            }
        });
        info.cacheICardMaterial(new AdInfo.SimpleCacheMaterialCallback() {
            @Override
            public void onCached(AdInfo ad) {
                cached[1] = true;
            }
        });
        await("creative and icon", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cached[0] && cached[1];
            }
        });
        WebView web = (WebView) host(info).getWebView();
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();

        // The creative URL is answered from the cached file as image/png with status 200, byte for
        // byte.
        WebResourceResponse creative = client.shouldInterceptRequest(web, info.getCreativeUrl());
        assertEquals("image/png", creative.getMimeType());
        assertEquals(200, creative.getStatusCode());
        assertArrayEquals(Files.readAllBytes(new File(info.getCreativeLocalFile()).toPath()), read(creative.getData()));
        WebResourceResponse icon = client.shouldInterceptRequest(web, info.getICardInfo().getIconUrl());
        assertArrayEquals(Files.readAllBytes(new File(info.getICardInfo().getLocalIconFilePath()).toPath()), read(icon.getData()));
        // The bridge script URL is answered locally as text/javascript whose body defines
        // klevin_measure_main_resource.
        WebResourceResponse bridge = client.shouldInterceptRequest(web, server + "js/bridge.js");
        assertEquals("text/javascript", bridge.getMimeType());
        assertTrue(new String(read(bridge.getData()), "UTF-8").contains("klevin_measure_main_resource"));
        // A URL with no local copy gives null, so the WebView loads it itself.
        assertNull(client.shouldInterceptRequest(web, server + "files/other.png"));
    }

    @Test
    public void videoPlaysInTheOverlayThePageMeasuresReportsAndOpensItsDetailPage() throws Exception {
        final AdInfo info = ad(5002);
        // Robolectric's MediaInfo of 3000 and 100 gives the media a length of 3000 ms and a
        // preparation delay of 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(info.getVideoInfo().getUrl()), new ShadowMediaPlayer.MediaInfo(3000, 100));
        WebAdView view = host(info);
        WebView web = (WebView) view.getWebView();
        VideoAdView presenter = view.getVideoView();
        presenter.setMediaPlayerListener(new VideoPlayer.MediaPlayerListener() {
            @Override
            public void onVideoPrepare() {
            }

            @Override
            public void onVideoPause() {
                video.add("pause");
            }

            @Override
            public void onVideoStart() {
                video.add("start");
            }

            @Override
            public void onVideoResume() {
            }

            @Override
            public void onVideoStop() {
                video.add("stop");
            }

            @Override
            public void onVideoComplete() {
                video.add("complete");
            }

            @Override
            public void onVideoError(int what, int extra) {
                video.add("error " + what);
            }
        });
        // Position 5002 gives a video ad, so is_video is 1.
        assertEquals(1, call(web, "klevin_is_videoAd", "{}").getJSONObject("para").getInt("is_video"));

        // Once rendered and laid out, the SDK asks the page where its main resource is, and the page answers.
        event(web, "ad_ready", "{}");
        // Moving the looper 100 ms ahead lets layout run and the measure request go out to the
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        JSONObject measure = toPage(web);
        assertEquals("klevin_measure_main_resource", measure.getString("handlerName"));
        // The page answers with a rectangle of left 10, top 20, width 160 and height 90, in page
        // units.
        page(web, "{\"responseId\":\"" + measure.getString("callbackId") + "\",\"responseData\":"
                + "{\"code\":0,\"para\":{\"left\":10,\"top\":20,\"width\":160,\"height\":90}}}");
        idle();

        View overlay = presenter.getView();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) overlay.getLayoutParams();
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // Page units are scaled by density: left and top are rounded and width is rounded up. At
        // density 1.5, left is 15, top is 30 and width is ceil(240) = 240.
        assertEquals(Math.round(10 * density), lp.leftMargin);
        assertEquals(Math.round(20 * density), lp.topMargin);
        assertEquals((int) Math.ceil(160 * density), lp.width);
        // The video overlay sits in the same parent as the WebView, on top of the measured area.
        assertEquals(web.getParent(), overlay.getParent());

        // After 1000 ms the preparation delay is over and playback has started. A further 3000 ms
        // covers the 3000 ms length, so complete follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(presenter.isPlaying());
        assertEquals("[start]", video.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("[start, complete]", video.toString());
        await("play and complete reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reported("video_play") && reported("video_complete");
            }
        });

        // The host's click opens the video's detail page, which plays it again.
        assertTrue(view.jumpToAdDetailPage());
        // The detail activity's start is read from the application's shadow, and the same ad
        // travels in the adInfo extra.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NativeAdDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(info.getCreativeId(), ((AdInfo) intent.getSerializableExtra("adInfo")).getCreativeId());
        NativeAdDetailActivity detail = Robolectric.buildActivity(NativeAdDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The detail screen's content view holds a layout whose first child holds the video view
        // as its own first child.
        ViewGroup media = (ViewGroup) ((ViewGroup) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(((KlevinAdTextureVideoView) media.getChildAt(0)).isPlaying());
        detail.finish();
        view.release();
        // release() also stops the overlay's video.
        assertFalse(presenter.isPlaying());
    }

    @Test
    public void videoWhoseDownloadedFileIsMissingShowsTheError() throws Exception {
        // A presenter set up directly, with no WebView, can be given a finished download path
        // without running a download.
        NativeVideoAdPresenter presenter = new NativeVideoAdPresenter();
        presenter.setup(RuntimeEnvironment.getApplication(), ad(5002), null);
        presenter.buildVideoView(0, 0, 160, 90);
        // The path points at a file that does not exist in the cache directory.
        presenter.onDownloadFinished(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.mp4").getPath());
        // The error text is looked for among the children of the view's second child, the
        // controller.
        ViewGroup controller = (ViewGroup) ((ViewGroup) presenter.getView()).getChildAt(1);
        TextView error = null;
        for (int i = 0; i < controller.getChildCount(); i++) {
            View child = controller.getChildAt(i);
            if (child instanceof TextView && "Video unavailable".contentEquals(((TextView) child).getText())) {
                error = (TextView) child;
            }
        }
        // If no Video unavailable text was found, error stays null and this line fails the test.
        assertEquals(View.VISIBLE, error.getVisibility());
    }
}
