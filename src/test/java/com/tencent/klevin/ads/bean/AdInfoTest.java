/*
 * Checks the path from the ad server's answer to a usable AdInfo. It builds an ad request, sends
 * it to ServerStandIn over HTTP and parses each returned ad with parse(). Caching then downloads
 * the creative and the icon. After that, an AdInfo must come back intact from a Parcel as a
 * Serializable intent extra. askStandIn and parsed are public static so that other tests can get
 * ads the same way.
 */
package com.tencent.klevin.ads.bean;

import android.content.Intent;
import android.os.Parcel;

import com.google.protobuf.nano.MessageNano;
import com.tencent.klevin.ad.common.AdTemplateUtils;
import com.tencent.klevin.ad.common.AdType;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.standin.ServerStandIn;
import com.tencent.klevin.support.http.internal.message.HttpResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.tencent.klevin.config.adconfig.AdConfigTest.init;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdInfoTest {

    /** Asks the stand-in's ad server for one ad per position, over HTTP, as the SDK's request does. */
    public static Sspservice.SspResponseComp askStandIn(String requestId, long... posIds) throws IOException {
        Sspservice.SspRequestComp request = new Sspservice.SspRequestComp();
        request.app = new Sspservice.App();
        request.app.appId = 2024;
        request.requestId = requestId;
        // One Position per id, each with adCount 1, so posAd[i] answers posIds[i]. For example,
        // the fourth id, 3009, is checked at posAd[3].
        request.position = new Sspservice.Position[posIds.length];
        for (int i = 0; i < posIds.length; i++) {
            request.position[i] = new Sspservice.Position();
            request.position[i].posId = posIds[i];
            request.position[i].adCount = 1;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(ServerStandIn.start().url() + "v2/ssp/get_ads_comp").openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(MessageNano.toByteArray(request));
        out.close();
        // The reply body is read in full and parsed as an SspResponseComp.
        return Sspservice.SspResponseComp.parseFrom(new HttpResponseBody(null, -1, conn.getInputStream()).bytes());
    }

    public static AdInfo parsed(String requestId, long posId, Sspservice.Ad ad) {
        AdInfo info = new AdInfo(requestId, posId, ad);
        // Fails the calling test right away if the ad cannot be parsed.
        assertTrue(info.parse());
        return info;
    }

    /** Runs the cache call and tells whether it reported onCached with this ad (true) or onFailed (false). */
    private static boolean cache(final AdInfo info, boolean icon) throws InterruptedException {
        // The cache calls answer through a callback, so a latch waits for either callback. The
        // one-element array carries the result out of the anonymous class.
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] cached = new boolean[1];
        AdInfo.SimpleCacheMaterialCallback callback = new AdInfo.SimpleCacheMaterialCallback() {
            @Override
            public void onCached(AdInfo cachedInfo) {
                // Only a callback that hands back the same AdInfo counts as success.
                cached[0] = cachedInfo == info;
                done.countDown();
            }

            @Override
            public void onFailed() {
                done.countDown();
            }
        };
        if (icon) {
            info.cacheICardMaterial(callback);
        } else {
            info.cacheAd(callback);
        }
        // If neither callback arrives within 15 seconds, the test fails here instead of hanging.
        assertTrue("cache callback", done.await(15, TimeUnit.SECONDS));
        return cached[0];
    }

    /**
     * Reads the first four bytes of a file, so a download can be checked against the PNG signature
     * of 0x89 followed by P, N and G.
     */
    private static byte[] head(String path) throws IOException {
        FileInputStream in = new FileInputStream(new File(path));
        byte[] head = new byte[4];
        assertEquals(4, in.read(head));
        in.close();
        return head;
    }

    @Test
    public void standInAnswerParsesIntoAdsWhoseCreativeAndIconAreCached() throws Exception {
        init("2024", ServerStandIn.start().url());
        Sspservice.SspResponseComp response = askStandIn("req-parse", 3004, 3002, 3000, 3009);
        assertEquals(0, response.code);
        assertEquals("req-parse", response.requestId);
        assertEquals("ticket-2024", response.ticket);
        // The fourth position gets ServerStandIn.NO_AD as its code, while the first three each
        // carry an ad.
        assertEquals(ServerStandIn.NO_AD, response.posAd[3].code);

        AdInfo interstitial = parsed(response.requestId, 3004, response.posAd[0].ad[0]);
        AdInfo reward = parsed(response.requestId, 3002, response.posAd[1].ad[0]);
        AdInfo splash = parsed(response.requestId, 3000, response.posAd[2].ad[0]);
        assertEquals(AdType.INTERSTITIAL_AD, AdTemplateUtils.resolveAdType(interstitial.getTemplate()));
        assertEquals(AdType.REWARD_AD, AdTemplateUtils.resolveAdType(reward.getTemplate()));
        assertEquals(AdType.SPLASH_AD, AdTemplateUtils.resolveAdType(splash.getTemplate()));
        // The interstitial has no video, while the reward ad's video URL is its creative URL.
        assertNull(interstitial.getVideoInfo());
        assertEquals(reward.getCreativeUrl(), reward.getVideoInfo().getUrl());
        assertEquals(3004, interstitial.getPosition().posId);

        assertFalse(interstitial.isCreativeFileExists());
        assertTrue(cache(interstitial, false));
        assertTrue(interstitial.isCreativeFileExists());
        // The cached creative starts with the PNG signature, so the saved file is the image
        // itself.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head(interstitial.getCreativeLocalFile()));
        assertTrue(cache(interstitial, true));
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head(interstitial.getICardInfo().getLocalIconFilePath()));

        // An ad without a creative is refused.
        Sspservice.Ad empty = response.posAd[0].ad[0];
        // Clearing the creative URL makes parse() refuse the ad.
        empty.creativeUrl = "";
        assertFalse(new AdInfo(response.requestId, 3004, empty).parse());
    }

    @Test
    public void cacheAdFailsOnHttpErrorAndUnreachableServer() throws Exception {
        String server = ServerStandIn.start().url();
        init("2024", server);
        Sspservice.Ad ad = askStandIn("req-missing", 3104).posAd[0].ad[0];
        // A path the server does not have gives an HTTP error, so caching reports onFailed and
        // leaves no creative file.
        ad.creativeUrl = server + "nothing/missing.png";
        AdInfo missing = parsed("req-missing", 3104, ad);
        assertFalse(cache(missing, false));
        assertFalse(missing.isCreativeFileExists());

        // Port 0 takes a free port, and closing the socket right away leaves that port with
        // nothing listening, so the download cannot connect.
        ServerSocket socket = new ServerSocket(0);
        ad.creativeUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/files/x.png";
        socket.close();
        assertFalse(cache(parsed("req-missing", 3104, ad), false));
    }

    @Test
    public void adInfoTravelsInAnIntentExtra() throws Exception {
        init("2024", ServerStandIn.start().url());
        AdInfo info = parsed("req-intent", 3202, askStandIn("req-intent", 3202).posAd[0].ad[0]);
        assertTrue(cache(info, false));
        Intent intent = new Intent();
        // AdInfo is put as a Serializable extra, which is also how it is read back below.
        intent.putExtra("adInfo", info);
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a Parcel and reading it back makes a real copy, so the received
        // object is a different instance.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AdInfo received = (AdInfo) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("adInfo");
        parcel.recycle();

        assertNotSame(info, received);
        assertEquals(info.getTemplate(), received.getTemplate());
        assertEquals(info.getVideoInfo().getCoverInfo().getUrl(), received.getVideoInfo().getCoverInfo().getUrl());
        assertEquals(info.getICardInfo().getTitle(), received.getICardInfo().getTitle());
        // The local creative path survives the trip, so the copy still finds the file cached
        // above.
        assertTrue(received.isCreativeFileExists());
        assertEquals(info.getNurl(), received.getNurl());
    }
}
