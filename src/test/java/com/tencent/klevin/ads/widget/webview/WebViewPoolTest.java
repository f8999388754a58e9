/*
 * Robolectric tests for the pooled WebView path and the WebView render timer. The first test
 * writes a stored cloud config that enables webview_pool and runs init again. It then checks, by
 * reading private fields through reflection, that WebViewManager holds a WebViewPool whose
 * pre-built shared view is the one obtainWebView returns. That view is replaced on the next idle
 * and destroyed on release, and the pool is dropped once the feature is off and init runs again.
 * The second test checks that a WebViewTimer reports a timeout exactly once, and never after
 * onRenderSuccess.
 */
package com.tencent.klevin.ads.widget.webview;

import android.app.Activity;
import android.os.Looper;

import com.tencent.klevin.SdkManager;
import com.tencent.klevin.config.adconfig.AdConfigManager;
import com.tencent.klevin.utils.AssetReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.tencent.klevin.ads.widget.webad.WebAdViewTest.idle;
import static com.tencent.klevin.ads.widget.webad.WebAdViewTest.initWithStandIn;
import static com.tencent.klevin.config.adconfig.AdConfigTest.init;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewPoolTest {

    @Test
    public void initBuildsThePoolWhenConfigTurnsItOn() throws Exception {
        // initWithStandIn returns the server URL, which the second init below reuses so config
        // fetches go to the same server.
        String server = initWithStandIn();
        // The next start reads the stored config, which turns the pool on.
        File stored = new File(SdkManager.getInstance().getStorageDir(), ".AdConfigCloud");
        AssetReader.writeFile("{\"klevinsdk\":{\"webview_pool\":1}}".getBytes("UTF-8"), stored, false);
        init("2024", server);
        assertTrue(AdConfigManager.getInstance().isFeatureEnabled("webview_pool"));
        // webViewPool is private, so it is read by reflection; renaming the field breaks this test
        // at runtime with NoSuchFieldException rather than at compile time.
        WebViewPool pool = (WebViewPool) field(WebViewManager.getInstance(), "webViewPool");
        assertNotNull(pool);
        // The shared view is built by work posted to the main looper, so sharedWebView is only
        // checked after the looper idles.
        idle();
        // Built while the main thread idled, the pooled view serves the next ad; a new one is built for the one after.
        PooledWebView shared = (PooledWebView) field(pool, "sharedWebView");
        assertNotNull(shared);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PooledWebView obtained = WebViewManager.getInstance().obtainWebView(activity);
        assertSame(shared, obtained);
        idle();
        // After another idle the pool has built a fresh view, so the field no longer points at the
        // view that was handed out.
        assertNotSame(obtained, field(pool, "sharedWebView"));
        WebViewManager.getInstance().releaseWebView(obtained);
        // Releasing a view taken from the pool destroys it rather than putting it back; the test
        // checks this through the WebView shadow.
        assertTrue(shadowOf((android.webkit.WebView) obtained.getWebView()).wasDestroyCalled());

        // Turned off again, the pool goes.
        AdConfigManager.getInstance().loadConfig("{\"klevinsdk\":{}}");
        // The pool is checked again only after init runs a second time with the emptied config and
        // the looper idles.
        WebViewManager.getInstance().init(activity);
        idle();
        assertNull(field(WebViewManager.getInstance(), "webViewPool"));
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses, so the named
     * field must be declared directly on the owner's class.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void renderTimerFiresOnceOnTimeoutAndNotAfterRender() {
        final List<String> fired = new ArrayList<>();
        EventCallback callback = new EventCallback() {
            @Override
            public void onEvent(long timeStamp, long event, long lastEvent, int state, String info) {
                fired.add(event + " " + info);
            }
        };
        // This timer is never told of a render, so it is the one expected to fire.
        new WebViewTimer(callback, 1000).start();
        WebViewTimer rendered = new WebViewTimer(callback, 1000);
        rendered.start();
        // Advances the looper clock to one millisecond short of the 1000 ms timeout, so neither
        // timer may have fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(fired.isEmpty());
        rendered.onRenderSuccess();
        // 5000 ms more passes the first timer's deadline several times over; a single entry shows
        // it fires once and the rendered timer never fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals("[1 render timeout after 1000 ms]", fired.toString());
    }
}
