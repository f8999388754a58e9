/*
 * Tests the web caching layer against the local server that initWithStandIn sets up. It covers
 * ResourceLoader's memory cache, ETag revalidation and error codes, and WebTemplateCache's storage
 * in memory and in the database. It also covers JsBridgeResourceInterceptor's choice between the
 * cached bridge script and the bundled asset. load and fetch turn the asynchronous callbacks into
 * plain values by recording them and polling with await. URLs carry System.nanoTime so entries
 * cached by earlier tests do not answer.
 */
package com.tencent.klevin.webcache;

import android.util.Base64;

import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.ConfigStore;
import com.tencent.klevin.config.adconfig.AdConfigManager;
import com.tencent.klevin.database.KlevinDbHelper;
import com.tencent.klevin.database.WebTemplate;
import com.tencent.klevin.base.webview.interceptor.WebResourceResponse;
import com.tencent.klevin.utils.AssetReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.tencent.klevin.ads.widget.webad.WebAdViewTest.idle;
import static com.tencent.klevin.ads.widget.webad.WebAdViewTest.initWithStandIn;
import static com.tencent.klevin.config.adconfig.AdConfigTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebCacheTest {

    /**
     * Base URL of the local server, ending with a slash, since paths are appended to it directly.
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        server = initWithStandIn();
    }

    /** Loads the URL and waits for the outcome: "hit <content>", "loaded <etag> <content>" or "error <code>", after "start" when the network is asked. */
    private static List<String> load(ResourceLoader loader, String url, CacheEntry entry, final String contentType) throws Exception {
        // A CopyOnWriteArrayList, because callbacks may arrive on another thread while await is
        // reading the list.
        final List<String> calls = new CopyOnWriteArrayList<>();
        loader.load(url, entry, new ResourceLoader.ResourceCallback() {
            @Override
            public void onCacheHit(CacheEntry hit) {
                calls.add("hit " + hit.getContent());
            }

            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onLoaded(CacheEntry loaded) {
                calls.add("loaded " + loaded.getEtag() + " " + loaded.getContent());
            }

            @Override
            public void onError(int code, String message, String extInfo) {
                calls.add("error " + code);
            }

            @Override
            public String getContentType() {
                return contentType;
            }
        });
        await("load " + url, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The load is done once there is a call and the last one is not "start". A cache
                // hit or an early error never sends start, and a network load ends with its
                // outcome after start.
                return !calls.isEmpty() && !"start".equals(calls.get(calls.size() - 1));
            }
        });
        return calls;
    }

    @Test
    public void resourceLoaderCachesRevalidatesAndRefusesWrongAnswers() throws Exception {
        ResourceLoader loader = new ResourceLoader();
        String url = server + "template/104.html";
        List<String> first = load(loader, url, null, "text/html");
        assertEquals("start", first.get(0));
        String loaded = first.get(1);
        // gzip answer, unzipped; ETag kept
        assertTrue(loaded, loaded.matches("loaded \"\\w+\" <meta (.|\\n)*"));
        // The content is everything from "<meta" onward, newlines included.
        String content = loaded.substring(loaded.indexOf(" <meta") + 1);
        // The ETag is the second space-separated word; the pattern above, word characters inside
        // quotes, keeps spaces out of it.
        String etag = loaded.split(" ")[1];

        // Within its 10 minutes the copy in memory answers without the network.
        assertEquals("[hit " + content + "]", load(loader, url, null, "text/html").toString());

        // Expired, it is revalidated with its ETag: 304 answers with the cached copy.
        Field field = ResourceLoader.class.getDeclaredField("cacheMap");
        field.setAccessible(true);
        ((Map<String, CacheEntry>) field.get(loader)).get(url).setExpireTime(0);
        assertEquals("[start, hit " + content + "]",
                load(loader, url, new CacheEntry(url, content, etag, content.length()), "text/html").toString());

        // A script URL loaded while expecting text/html ends with error 40005.
        assertEquals("[start, error 40005]", load(loader, server + "js/bridge.js", null, "text/html").toString());
        // An HTTP 404 is reported with the status itself as the code.
        assertEquals("[start, error 404]", load(loader, server + "nothing/x.html", null, "text/html").toString());
        // Gets a free port and closes it, so the connection is refused and the load ends with
        // 40003.
        ServerSocket socket = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/template/104.html";
        socket.close();
        assertEquals("[start, error 40003]", load(loader, closed, null, "text/html").toString());
        // An empty URL fails with 40002 without calling onStart.
        assertEquals("[error 40002]", load(loader, "", null, "text/html").toString());
    }

    private static String fetch(String url) throws Exception {
        // A one-element array lets the anonymous callback set the result. null means no answer
        // yet, and "failure" records onFailure.
        final String[] result = new String[1];
        WebTemplateCache.getInstance().fetchTemplate(url, new WebTemplateCache.TemplateCallback() {
            @Override
            public void onSuccess(String template) {
                result[0] = template;
            }

            @Override
            public void onFailure() {
                result[0] = "failure";
            }
        });
        await("fetch " + url, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    @Test
    public void templateCacheServesMemoryThenDatabaseAndStoresDownloads() throws Exception {
        final String url = server + "template/105.html?run=" + System.nanoTime();
        // A new URL is neither in memory nor in the database, and fetchTemplate does not download
        // it here, so it fails.
        assertEquals("failure", fetch(url));
        // fetchSceneTemplate downloads the template and stores it; the test polls getTemplate
        // until it appears.
        WebTemplateCache.getInstance().fetchSceneTemplate(url, "req-scene", null, null);
        await("downloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WebTemplateCache.getInstance().getTemplate(url) != null;
            }
        });
        String html = WebTemplateCache.getInstance().getTemplate(url);
        assertTrue(html.contains("Template 105"));
        WebTemplate row = KlevinDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWebTemplateDao().findByUrl(url);
        // The database keeps the template as Base64 of its UTF-8 bytes.
        assertEquals(html, new String(Base64.decode(row.getContent(), Base64.DEFAULT), "UTF-8"));
        assertEquals(html, fetch(url));

        // A template stored by an earlier run is read from the database.
        String stored = server + "template/stored-" + System.nanoTime();
        KlevinDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWebTemplateDao().save(
                new WebTemplate(stored, Base64.encodeToString("<p>stored</p>".getBytes("UTF-8"), Base64.DEFAULT), "\"e1\""));
        // fetch decodes the stored row, and afterwards getTemplate returns the same text.
        assertEquals("<p>stored</p>", fetch(stored));
        assertEquals("<p>stored</p>", WebTemplateCache.getInstance().getTemplate(stored));
    }

    private static String bridgeScript(String url) throws Exception {
        WebResourceResponse response = new JsBridgeResourceInterceptor().shouldInterceptRequest(url);
        // null means the interceptor does not handle this URL.
        if (response == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        // read returns -1 at the end of the stream, which stops the loop, as a read of 0 would.
        while ((len = response.getData().read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        return out.toString("UTF-8");
    }

    @Test
    public void bridgeScriptComesFromCacheWhenItsUrlMatchesElseFromTheAsset() throws Exception {
        final String url = server + "js/bridge.js?run=" + System.nanoTime();
        // Configures jsbridge_url; the run suffix keeps a script cached by an earlier test from
        // matching.
        AdConfigManager.getInstance().loadConfig("{\"klevinsdk\":{\"jsbridge_url\":\"" + url + "\"}}");
        String asset = AssetReader.readAsset(RuntimeEnvironment.getApplication(), "klevin/js/ad-interact-bridge.umd.js");
        // Not cached yet: the bundled script, and the cache loads the configured one when the main thread idles.
        assertEquals(asset, bridgeScript(url));
        // idle runs the queued main-thread work, which is where the comment above says the cache
        // loads the configured script.
        idle();
        await("bridge cached", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JsBridgeCache.JsBridgeInfo info = JsBridgeCache.getInstance().getJsBridgeInfo();
                return info != null && url.equals(info.getUrl());
            }
        });
        // The cached script is the served one, a line naming its path followed by the bundled
        // asset.
        assertEquals("// served at /js/bridge.js\n" + asset, bridgeScript(url));
        // A script URL other than the configured bridge is not intercepted.
        assertNull(bridgeScript(server + "js/other.js"));

        // Another configured URL does not match the cache: the bundled script again.
        String other = server + "js/bridge.js?other=" + System.nanoTime();
        AdConfigManager.getInstance().loadConfig("{\"klevinsdk\":{\"jsbridge_url\":\"" + other + "\"}}");
        // The config store holds the new URL, while the cache still holds the script for the old
        // one.
        assertEquals(other, ServiceRouter.getInstance().getService(ConfigStore.class).getString("jsbridge_url"));
        assertEquals(asset, bridgeScript(other));
    }
}
