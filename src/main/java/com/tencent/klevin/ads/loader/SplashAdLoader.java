package com.tencent.klevin.ads.loader;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ad.common.AdErrorCode;
import com.tencent.klevin.ad.common.SplashAdImpl;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.KlevinLog;

import java.util.List;

/**
 * 开屏广告加载：请求的超时时间内无应答则回调 onTimeOut，否则缓存素材后回调 onAdLoaded
 */
public class SplashAdLoader extends BaseAdLoader {

    public SplashAdLoader(SplashAdRequest adRequest, SplashAd.SplashAdLoadListener adLoadListener) {
        super(adRequest, adLoadListener);
        setWaitTime(adRequest.getTimeOut());
    }

    @Override
    void onLoadTimeout() {
        super.onLoadTimeout();
        try {
            if (adLoadListener != null) {
                ((SplashAd.SplashAdLoadListener) adLoadListener).onTimeOut();
            }
        } catch (Throwable t) {
            KlevinManager.reportException(t);
        }
    }

    @Override
    void onAdsLoaded(List<AdInfo> adInfos) {
        adInfos.get(0).cacheAd(new AdInfo.SimpleCacheMaterialCallback() {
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

    void onAdCached(AdInfo info) {
        KlevinLog.debug("KLEVINSDK_splashLoad", "加载成功: " + adRequest.getAdType());
        final SplashAd splashAd = new SplashAdImpl((SplashAdRequest) adRequest, info);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adLoadListener != null) {
                        ((SplashAd.SplashAdLoadListener) adLoadListener).onAdLoaded(splashAd);
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }
}
