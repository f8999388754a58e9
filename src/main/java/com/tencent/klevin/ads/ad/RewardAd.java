package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ads.loader.AdLoaderManager;
import com.tencent.klevin.ads.loader.RewardAdLoader;
import com.tencent.klevin.listener.AdListener;
import com.tencent.klevin.listener.AdLoadListener;

/**
 * A reward ad: {@link #load} hands it to the listener once its video is cached; {@link #show} plays it, and the
 * listener set before hears the reward once the request's reward time has passed.
 */
public abstract class RewardAd {

    public static void load(RewardAdRequest request, RewardAdLoadListener listener) {
        AdLoaderManager.getInstance().startLoad(new RewardAdLoader(request, listener));
    }

    public abstract String getCreativeId();

    /** Price of the ad; -1 when unknown. */
    public abstract int getECPM();

    public abstract int getPromotedType();

    public abstract String getRequestId();

    /** Not expired and not shown yet. */
    public abstract boolean isValid();

    public abstract void sendLossNotificationWithWinnerPrice(int price, int code, String adnId);

    public abstract void sendWinNotificationWithPrice(int price);

    public abstract void setListener(RewardAdListener listener);

    public abstract void show();

    public interface RewardAdLoadListener extends AdLoadListener<RewardAd> {
        /** The video is cached and ready to play. */
        void onVideoPrepared(RewardAd ad);
    }

    public interface RewardAdListener extends AdListener {
        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onAdDetailClosed(int state);

        void onVideoComplete();

        void onAdSkip();

        void onReward();
    }
}
