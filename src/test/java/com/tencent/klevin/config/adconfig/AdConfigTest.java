/*
 * Shared helpers init and await, which other test classes import, plus tests of the ad config.
 * init starts the SDK against a given server, and await polls a condition while running the main
 * looper. The first test checks that init fetches the cloud config, stores it in .AdConfigCloud
 * and applies it to ConfigStore. It then checks that AdConfigLoader reads the stored file back
 * after an empty config has been loaded. parseBranches checks how loadConfig and the getters
 * combine the total switch, feature flags and per-template strategies, and that bad JSON is
 * refused.
 */
package com.tencent.klevin.config.adconfig;

import android.os.Looper;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkManager;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.ConfigStore;
import com.tencent.klevin.listener.InitializationListener;
import com.tencent.klevin.standin.ServerStandIn;
import com.tencent.klevin.utils.AssetReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {

    /**
     * Any init error becomes an AssertionError that carries the code and message.
     */
    public static void init(String appId, String serverUrl) {
        KlevinManager.init(RuntimeEnvironment.getApplication(),
                new KlevinConfig.Builder().appId(appId).serverUrl(serverUrl).build(),
                new InitializationListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int code, String msg) {
                        throw new AssertionError(code + " " + msg);
                    }
                });
    }

    /** Waits for the condition; the looper clock moves on with real time, so delayed messages run. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        // The 15-second deadline is wall-clock time, independent of the looper's clock.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before each step, so a condition that already holds returns
        // without idling the looper.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            // Moves the looper clock forward 20 ms and sleeps 20 ms, so delayed main-thread
            // messages run while background threads make real progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void initFetchesCloudConfigThatIsStoredAndReadBack() throws Exception {
        // The test expects both start calls to yield the same URL, since it compares against the
        // bridge URL of the server that init fetches from.
        final String bridge = ServerStandIn.start().url() + "js/bridge.js";
        init("2024", ServerStandIn.start().url());
        final ConfigStore store = ServiceRouter.getInstance().getService(ConfigStore.class);
        final File cloud = new File(SdkManager.getInstance().getStorageDir(), ".AdConfigCloud");
        // Waits until the file is written and the store holds the fetched bridge URL, which happen
        // as separate steps.
        await("cloud config", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cloud.isFile() && bridge.equals(store.getString("jsbridge_url"));
            }
        });
        assertTrue(AssetReader.readFile(cloud).contains("2024-2.11.0.3"));

        // The next start reads the stored cloud config before the shipped one.
        AdConfigManager.getInstance().loadConfig("{\"klevinsdk\":{}}");
        // After an empty config is loaded, the store no longer holds the fetched bridge URL.
        assertFalse(bridge.equals(store.getString("jsbridge_url")));
        // Running initConfig again restores the URL from the stored cloud file.
        new AdConfigLoader().initConfig(RuntimeEnvironment.getApplication());
        assertEquals(bridge, store.getString("jsbridge_url"));
    }

    @Test
    public void parseBranches() {
        AdConfigManager config = AdConfigManager.getInstance();
        // The JSON keys are spelled as the parser reads them, so they must keep their spellings,
        // "teamplate" and "diog" included.
        assertTrue(config.loadConfig("{\"klevinsdk\":{\"ad_total_status\":0,\"interstitial_web_enable\":1},"
                + "\"ad_site_status\":{\"ad_reward\":1,\"ad_download_diog\":1},"
                + "\"ad_strategy\":[{\"teamplate\":[104,105],\"ad_download_diog\":1,\"click_area\":3,"
                + "\"template_list\":[{\"template_id\":104,\"template_url\":\"http://t/104\"}]}]}"));
        // The total switch turns every ad site off; other features keep their own flags.
        assertFalse(config.isFeatureEnabled("ad_reward"));
        assertTrue(config.isFeatureEnabled("interstitial_web_enable"));
        // Template settings come from the strategy that lists the template, with range checks and defaults.
        assertEquals("http://t/104", config.getTemplateString("template_url", 104));
        // Template 105 is listed in the strategy but has no template_list entry, so its URL comes
        // back empty.
        assertEquals("", config.getTemplateString("template_url", 105));
        // The strategy gives click_area 3, yet 0 is returned, which shows the range check
        // replacing an out-of-range value.
        assertEquals(0, config.getTemplateInt("click_area", 104));
        // Template 999 is in no strategy, so splash_skip_time falls back to its default of 5.
        assertEquals(5, config.getTemplateInt("splash_skip_time", 999));
        assertTrue(config.isTemplateFeatureEnabled("ad_download_diog", 104));
        // The flag also reads as enabled for template 999, which no strategy lists.
        assertTrue(config.isTemplateFeatureEnabled("ad_download_diog", 999));
        // Bad JSON is refused and leaves the loaded config as it was.
        assertFalse(config.loadConfig("{not json"));
        // A refused load keeps the flags from the previous successful load.
        assertTrue(config.isFeatureEnabled("interstitial_web_enable"));
    }
}
