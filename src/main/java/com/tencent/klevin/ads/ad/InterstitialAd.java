package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ads.loader.AdLoaderManager;
import com.tencent.klevin.ads.loader.InterstitialAdLoader;
import com.tencent.klevin.listener.AdListener;
import com.tencent.klevin.listener.AdLoadListener;

/**
 * An interstitial ad: {@link #load} hands it to the listener once its creative is cached; {@link #show} opens its
 * screen, whose events go to the listener set before.
 */
public abstract class InterstitialAd {

    public static void load(InterstitialAdRequest request, InterstitialAdLoadListener listener) {
        AdLoaderManager.getInstance().startLoad(new InterstitialAdLoader(request, listener));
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

    public abstract void setListener(InterstitialAdListener listener);

    public abstract void show();

    public interface InterstitialAdLoadListener extends AdLoadListener<InterstitialAd> {
    }

    public interface InterstitialAdListener extends AdListener {
        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onAdDetailClosed(int state);
    }
}
