/*
 * Loads a single interstitial ad: only the first parsed ad is kept, its creative material is
 * cached, and once caching succeeds the listener receives an InterstitialAd on the main thread.
 * Web template caching starts only when the interstitial_web_enable feature is on. Icard material
 * is cached after the ad has been handed to the listener, and its result is only logged.
 */
package com.tencent.klevin.ads.loader;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ad.common.AdErrorCode;
import com.tencent.klevin.ad.common.InterstitialAdImpl;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.ConfigStore;

import java.util.List;

/**
 * 插屏广告加载
 */
public class InterstitialAdLoader extends BaseAdLoader {

    /**
     * Keeps its previous value when onAdsLoaded receives an empty list.
     */
    private AdInfo adInfo;

    public InterstitialAdLoader(InterstitialAdRequest adRequest, InterstitialAd.InterstitialAdLoadListener adLoadListener) {
        super(adRequest, adLoadListener);
    }

    @Override
    void onAdsLoaded(List<AdInfo> adInfos) {
        if (adInfos != null && adInfos.size() > 0) {
            adInfo = adInfos.get(0);
        }
        if (adInfo != null) {
            ConfigStore config = ServiceRouter.getInstance().getService(ConfigStore.class);
            if (config != null && config.isFeatureEnabled("interstitial_web_enable")) {
                cacheWebTemplate(adInfo);
            }
            // A material caching failure is reported as AD_IMAGE_DOWNLOAD_ERROR; the listener gets
            // onAdLoaded only by way of onCached.
            adInfo.cacheAd(new AdInfo.SimpleCacheMaterialCallback() {
                @Override
                public void onCached(AdInfo info) {
                    onAdCached(info);
                }

                @Override
                public void onFailed() {
                    AdErrorCode errorCode = AdErrorCode.AD_IMAGE_DOWNLOAD_ERROR;
                    notifyLoadError(errorCode.code, errorCode.message);
                }
            });
        }
    }

    /**
     * Sets up the WebView pool before building the ad, then queues onAdLoaded on the main thread;
     * icard caching starts afterwards and uses the adInfo field rather than the info argument.
     */
    void onAdCached(final AdInfo info) {
        KlevinLog.debug("KLEVINSDK_interstitialLoad", "加载成功: " + adRequest.getAdType());
        initWebViewPool();
        final InterstitialAd interstitialAd = new InterstitialAdImpl((InterstitialAdRequest)adRequest, info);

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adLoadListener != null) {
                        ((InterstitialAd.InterstitialAdLoadListener) adLoadListener).onAdLoaded(interstitialAd);
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });

        if (adInfo != null && adInfo.getICardInfo() != null) {
            adInfo.cacheICardMaterial(new AdInfo.SimpleCacheMaterialCallback() {
                @Override
                public void onCached(AdInfo info) {
                    KlevinLog.info("KLEVINSDK_interstitialLoad", "cache icard material success");
                }

                @Override
                public void onFailed() {
                    KlevinLog.error("KLEVINSDK_interstitialLoad", "cache icard material failed");
                }
            });
        }
    }
}
