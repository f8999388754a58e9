/*
 * Drives InterstitialAd.load and SplashAd.load against ad servers that answer in set ways and
 * records what the SDK reports as short strings in events. adServer starts a local HttpServer
 * whose answer depends on the first path segment. This lets one server give an error code, a late
 * answer, garbage, an empty 500 or an empty result. Other tests check show refusals and bid
 * notices against ServerStandIn. Each expectation is the whole ordered events list, so one extra
 * or missing callback fails the test.
 */
package com.tencent.klevin.ads.loader;

import android.os.Looper;

import com.google.protobuf.nano.MessageNano;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.config.adconfig.AdConfigManager;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.standin.ServerStandIn;
import com.tencent.klevin.utils.BidPriceEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import static com.tencent.klevin.config.adconfig.AdConfigTest.await;
import static com.tencent.klevin.config.adconfig.AdConfigTest.init;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    /** What the SDK tells the app: "loaded", "load error N", "timeout", "show error N". */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set only by onAdLoaded. load() clears it first, so a failed load returns null.
     */
    private InterstitialAd loaded;

    private final InterstitialAd.InterstitialAdLoadListener loadListener = new InterstitialAd.InterstitialAdLoadListener() {
        @Override
        public void onAdLoaded(InterstitialAd ad) {
            loaded = ad;
            events.add("loaded");
        }

        @Override
        public void onAdLoadError(int code, String msg) {
            events.add("load error " + code);
        }
    };

    private final InterstitialAd.InterstitialAdListener showListener = new InterstitialAd.InterstitialAdListener() {
        @Override
        public void onAdShow() {
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdDetailClosed(int state) {
        }

        @Override
        public void onAdError(int code, String msg) {
            events.add("show error " + code);
        }
    };

    /**
     * Polls until at least count events have arrived.
     */
    private void awaitEvents(final int count) throws Exception {
        await(count + " events", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.size() >= count;
            }
        });
    }

    /** Loads an interstitial of the position and waits for the answer; the ad, if it loaded. */
    private InterstitialAd load(long posId) throws Exception {
        loaded = null;
        // Counting the events first makes load wait for exactly one more answer than before.
        int before = events.size();
        InterstitialAd.load(new InterstitialAdRequest.Builder().setPosId(posId).build(), loadListener);
        awaitEvents(before + 1);
        return loaded;
    }

    /**
     * An ad server on loopback whose answer follows the first path segment: code (a response with code 7), late (the
     * same, a second later), garbled (bytes that are no response), empty (500 without a body), none (code 0 and no
     * position ads).
     */
    private static String adServer() throws IOException {
        // Port 0 takes a free port. The cached thread pool lets the late handler sleep without
        // blocking other requests.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // With a base URL ending in code/, the request path begins with /code/, and
                // splitting it on / gives an empty string, then code, so index 1 holds the mode.
                String mode = exchange.getRequestURI().getPath().split("/")[1];
                byte[] body = new byte[0];
                if (mode.equals("late")) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // If interrupted while sleeping, the handler returns without sending any
                        // answer.
                        return;
                    }
                    // After the one-second delay, the late mode answers just as code does.
                    mode = "code";
                }
                if (mode.equals("code")) {
                    Sspservice.SspResponseComp response = new Sspservice.SspResponseComp();
                    response.code = 7;
                    response.errMsg = "bad";
                    body = MessageNano.toByteArray(response);
                } else if (mode.equals("none")) {
                    Sspservice.SspResponseComp response = new Sspservice.SspResponseComp();
                    response.requestId = "none";
                    body = MessageNano.toByteArray(response);
                } else if (mode.equals("garbled")) {
                    body = "garbled".getBytes("UTF-8");
                }
                // A zero-length body is sent as length -1, which HttpServer takes as no body. Only
                // the empty mode gets status 500; every other mode gets 200.
                exchange.sendResponseHeaders(mode.equals("empty") ? 500 : 200, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void loadErrorsFollowTheAdServersAnswer() throws Exception {
        init("2024", ServerStandIn.start().url());
        // Position 1009 against ServerStandIn gives the first entry, load error 15005.
        load(1009);
        String server = adServer();
        init("2024", server + "code/");
        load(1004);
        init("2024", server + "empty/");
        load(1004);
        init("2024", server + "garbled/");
        load(1004);
        init("2024", server + "none/");
        load(1004);
        // The port is closed before use, so the last load cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        init("2024", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        load(1004);
        // The modes map in order to these codes: code gives 7, empty gives 15010, garbled gives
        // 15011, none gives 15005 and the closed port gives 15018.
        assertEquals("[load error 15005, load error 7, load error 15010, load error 15011, load error 15005, load error 15018]", events.toString());
    }

    @Test
    public void splashLoadReportsTimeoutAndNothingElseWhenTheServerAnswersLate() throws Exception {
        init("2024", adServer() + "late/");
        // The 300 ms timeout runs out well before the server's one-second delay ends.
        SplashAd.load(new SplashAdRequest.Builder().setPosId(1000).setTimeOut(300).build(), new SplashAd.SplashAdLoadListener() {
            @Override
            public void onTimeOut() {
                events.add("timeout");
            }

            @Override
            public void onAdLoaded(SplashAd ad) {
                events.add("loaded");
            }

            @Override
            public void onAdLoadError(int code, String msg) {
                events.add("load error " + code);
            }
        });
        awaitEvents(1);
        // 100 rounds of 20 ms, about two seconds, go past the late answer. idleFor moves the main
        // looper's clock, and Thread.sleep gives the HTTP threads real time, so any load or error
        // callback would show up.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals("[timeout]", events.toString());
    }

    @Test
    public void showRefusesAnAdShownBeforeExpiredOrOfAnotherType() throws Exception {
        init("2024", ServerStandIn.start().url());
        InterstitialAd ad = load(1004);
        ad.setListener(showListener);
        ad.show();
        // Showing the same ad a second time reports show error 14008.
        ad.show();

        // Position 1002 gives an ad that InterstitialAd will not show, so show reports 15004.
        InterstitialAd rewardAd = load(1002);
        rewardAd.setListener(showListener);
        rewardAd.show();

        InterstitialAd expiring = load(1004);
        expiring.setListener(showListener);
        // Setting ad_expire_time to 0 makes an already loaded ad count as expired. The short sleep
        // lets the clock move past its load time, so show reports 14009.
        AdConfigManager.getInstance().loadConfig("{\"klevinsdk\":{\"ad_expire_time\":0}}");
        Thread.sleep(5);
        expiring.show();
        assertEquals("[loaded, show error 14008, loaded, show error 15004, loaded, show error 14009]", events.toString());
    }

    @Test
    public void winAndLossNoticesOfALoadedAdReachTheStandIn() throws Exception {
        final ServerStandIn server = ServerStandIn.start();
        init("2024", server.url());
        InterstitialAd ad = load(1004);
        // The public InterstitialAd notice methods must produce the same win and loss URLs that
        // BaseAdTest expects from BaseAd.
        ad.sendWinNotificationWithPrice(700);
        ad.sendLossNotificationWithWinnerPrice(800, 2, "adn9");
        String notice = "/track/bid?req=" + ad.getRequestId() + "&pos=1004";
        final String win = notice + "&win=1&price=" + BidPriceEncoder.encode(700, ad.getRequestId()) + "&adn=_ADN_ID_";
        final String loss = notice + "&win=2&price=" + BidPriceEncoder.encode(800, ad.getRequestId()) + "&adn=adn9";
        await("win and loss", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.trackedUrls.contains(win) && server.trackedUrls.contains(loss);
            }
        });
    }
}
