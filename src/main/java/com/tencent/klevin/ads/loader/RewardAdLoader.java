package com.tencent.klevin.ads.loader;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ad.common.AdErrorCode;
import com.tencent.klevin.ad.common.RewardAdImpl;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.KlevinLog;

import java.util.List;

/**
 * 激励视频广告加载：缓存视频后回调 onAdLoaded 与 onVideoPrepared
 */
public class RewardAdLoader extends BaseAdLoader {

    public RewardAdLoader(RewardAdRequest adRequest, RewardAd.RewardAdLoadListener adLoadListener) {
        super(adRequest, adLoadListener);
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
                AdErrorCode errorCode = AdErrorCode.AD_VIDEO_DOWNLOAD_ERROR;
                notifyLoadError(errorCode.code, errorCode.message);
            }
        });
    }

    void onAdCached(AdInfo info) {
        KlevinLog.debug("KLEVINSDK_rewardLoad", "加载成功: " + adRequest.getAdType());
        final RewardAd rewardAd = new RewardAdImpl((RewardAdRequest) adRequest, info);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    RewardAd.RewardAdLoadListener listener = (RewardAd.RewardAdLoadListener) adLoadListener;
                    if (listener != null) {
                        listener.onAdLoaded(rewardAd);
                        listener.onVideoPrepared(rewardAd);
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }
}
