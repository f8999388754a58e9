/*
 * Checks that BaseAd's win and loss reports turn into bid notice requests that ServerStandIn
 * records. The expected URLs are built with BidPriceEncoder, so the test follows the encoding
 * rather than fixed strings. Each test uses a request id made unique with System.nanoTime, so URLs
 * recorded by earlier tests cannot match.
 */
package com.tencent.klevin.ad.common;

import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.standin.ServerStandIn;
import com.tencent.klevin.utils.BidPriceEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.tencent.klevin.ads.bean.AdInfoTest.askStandIn;
import static com.tencent.klevin.ads.bean.AdInfoTest.parsed;
import static com.tencent.klevin.config.adconfig.AdConfigTest.await;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BaseAdTest {

    /**
     * Polls through AdConfigTest.await until the server's trackedUrls holds exactly this URL.
     */
    private static void awaitTracked(final ServerStandIn server, final String url) throws Exception {
        await(url, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.trackedUrls.contains(url);
            }
        });
    }

    private static BaseAd baseAd(AdInfo info) {
        // Each BaseAd is built for position 4004 from an already parsed AdInfo.
        return new BaseAd(new InterstitialAdRequest.Builder().setPosId(4004).build(), info);
    }

    @Test
    public void winAndLossNoticesReachTheAdsNurlWithMacrosFilled() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        String req = "req-bid-" + System.nanoTime();
        BaseAd ad = baseAd(parsed(req, 4004, askStandIn(req, 4004).posAd[0].ad[0]));
        String notice = "/track/bid?req=" + req + "&pos=4004";
        ad.reportWinPrice(700);
        // A win notice has win=1, the price encoded with the request id, and adn left as the
        // literal _ADN_ID_, because a win report names no adn.
        awaitTracked(server, notice + "&win=1&price=" + BidPriceEncoder.encode(700, req) + "&adn=_ADN_ID_");
        // A loss notice has win=2, the winner's price of 800 encoded the same way, and the adn
        // passed in.
        ad.reportLossPrice(800, 2, "adn9");
        awaitTracked(server, notice + "&win=2&price=" + BidPriceEncoder.encode(800, req) + "&adn=adn9");

        // An ad without a price wins at -1.
        String unpricedReq = req + "-unpriced";
        Sspservice.Ad unpriced = askStandIn(unpricedReq, 4004).posAd[0].ad[0];
        unpriced.ecpm = -1;
        baseAd(parsed(unpricedReq, 4004, unpriced)).reportWinPrice(700);
        awaitTracked(server, "/track/bid?req=" + unpricedReq + "&pos=4004&win=1&price="
                + BidPriceEncoder.encode(-1, unpricedReq) + "&adn=_ADN_ID_");
    }

    @Test
    public void adWithoutNurlSendsNoNoticeWhileItsTrackingStillGoes() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        String req = "req-nonurl-" + System.nanoTime();
        Sspservice.Ad noNurl = askStandIn(req, 4004).posAd[0].ad[0];
        // An empty nurl means no bid notice may be sent for either report.
        noNurl.nurl = "";
        AdInfo info = parsed(req, 4004, noNurl);
        baseAd(info).reportWinPrice(700);
        baseAd(info).reportLossPrice(800, 2, "adn9");

        Map<String, Object> jump = new HashMap<>();
        jump.put("__JUMP_RESULT__", "1");
        jump.put("__DELIVERY_TYPE__", "2");
        // The jump and delivery macros fill the jump=1 and delivery=2 parameters of the event URL
        // for type 11.
        info.trackingEvent(11, jump);
        // Waiting for the event first gives the earlier win and loss calls time to reach the
        // server before the loop checks that none did. The trailing & in the prefix stops longer
        // request ids that begin with this one from matching.
        awaitTracked(server, "/track/event?req=" + req + "&pos=4004&type=11&jump=1&delivery=2");
        for (String url : server.trackedUrls.toArray(new String[0])) {
            assertFalse(url, url.startsWith("/track/bid?req=" + req + "&"));
        }
    }
}
