package com.tencent.klevin.ads.ad;

import android.app.Activity;
import android.view.View;

import com.tencent.klevin.ads.loader.AdLoaderManager;
import com.tencent.klevin.ads.loader.SplashAdLoader;
import com.tencent.klevin.listener.AdListener;
import com.tencent.klevin.listener.AdLoadListener;

/**
 * A splash ad: {@link #load} hands it to the listener once its creative is cached, or tells of the request's
 * timeout; {@link #getSplashView} is the view that the app puts on screen.
 */
public abstract class SplashAd {

    public static void load(SplashAdRequest request, SplashAdLoadListener listener) {
        AdLoaderManager.getInstance().startLoad(new SplashAdLoader(request, listener));
    }

    public abstract void destroy();

    /** 1 for template 101, else 0. */
    public abstract int getAdType();

    public abstract String getCreativeId();

    /** Price of the ad; -1 when unknown. */
    public abstract int getECPM();

    public abstract int getPromotedType();

    public abstract String getRequestId();

    public abstract View getSplashView();

    /** Not expired and not shown yet. */
    public abstract boolean isValid();

    public abstract void hideSkipButton();

    public abstract void registerAdInteractionListener(Activity activity, SplashAdListener listener);

    public abstract void sendLossNotificationWithWinnerPrice(int price, int code, String adnId);

    public abstract void sendWinNotificationWithPrice(int price);

    public interface SplashAdLoadListener extends AdLoadListener<SplashAd> {
        /** The ad server did not answer within the request's timeout. */
        void onTimeOut();
    }

    public interface SplashAdListener extends AdListener {
        void onAdShow();

        void onAdClick();

        void onAdClosed();

        void onAdDetailClosed(int state);

        void onAdSkip();
    }
}
