/*
 * Public splash ad object that builds its SplashAdView lazily and keeps listener and skip-button
 * settings in fields, so they can be given before or after the view exists. getSplashView creates
 * the view once, reapplies the saved listener and skip state, and marks the ad as shown;
 * hideSkipButton and registerAdInteractionListener store their setting and apply it at once if the
 * view already exists. destroy releases the view and drops the listener, so a later getSplashView
 * builds a fresh view.
 */
package com.tencent.klevin.ad.common;

import android.app.Activity;
import android.view.View;

import com.tencent.klevin.SdkManager;
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.SplashAdView;

/**
 * 开屏广告实现类
 */
public class SplashAdImpl extends SplashAd {
    private SplashAdView splashView = null;
    private BaseAd adWrapper = null;
    private SplashAdListener listener;
    // 记录是否已要求隐藏跳过按钮，以便视图创建后再应用
    private boolean skipHidden = false;

    public SplashAdImpl(SplashAdRequest request, AdInfo adInfo) {
        adWrapper = new BaseAd(request, adInfo);
    }

    /**
     * 恢复skipButton的隐藏状态
     */
    private void applySkipHidden() {
        if (skipHidden && splashView != null) {
            splashView.hideSkipButton();
        }
    }

    /**
     * 将已保存的listener同步给splashView
     */
    private void syncListener() {
        if (splashView != null && listener != null) {
            splashView.setSplashAdListener(listener);
        }
    }

    @Override
    public void destroy() {
        // splashView is nulled afterwards, so later hideSkipButton or listener calls only update
        // fields until a new view is built.
        listener = null;
        if (splashView != null) {
            splashView.release();
        }
        splashView = null;
    }

    @Override
    public int getAdType() {
        // Returns 1 only for template 101 and 0 otherwise, including when no ad info is held; for
        // example, template 100 gives 0.
        int splashAdType = 0;
        if (adWrapper != null && adWrapper.adInfo != null) {
            if (adWrapper.adInfo.getTemplate() == 101) {
                splashAdType = 1;
            }
        }
        return splashAdType;
    }

    @Override
    public String getCreativeId() {
        return adWrapper.adInfo.getCreativeId();
    }

    @Override
    public int getECPM() {
        return adWrapper.getECPM();
    }

    @Override
    public int getPromotedType() {
        return adWrapper.adInfo.getPromotedType();
    }

    @Override
    public String getRequestId() {
        return adWrapper.adInfo.getRequestId();
    }

    @Override
    public View getSplashView() {
        // 复用已创建的SplashAdView
        if (splashView == null) {
            // Built from the SDK's stored context, not from the activity passed to
            // registerAdInteractionListener.
            splashView = new SplashAdView(SdkManager.getInstance().getContext(), adWrapper.adInfo, adWrapper.request);
        }
        syncListener();
        applySkipHidden();
        // Marked present on every call, including repeats that return the cached view; no
        // precondition check runs here, so the view is returned even for an expired or already
        // shown ad, and isValid turns false afterwards.
        adWrapper.markPresent();
        return splashView;
    }

    @Override
    public boolean isValid() {
        return adWrapper.checkValid();
    }

    @Override
    public void hideSkipButton() {
        // The flag is sticky: once set, it is reapplied on every getSplashView, and no call clears
        // it.
        skipHidden = true;
        applySkipHidden();
    }

    @Override
    public void registerAdInteractionListener(Activity activity, SplashAdListener listener) {
        // The activity argument is unused; the listener reaches the view now only if the view
        // exists, and otherwise on the next getSplashView.
        this.listener = listener;
        syncListener();
    }

    @Override
    public void sendLossNotificationWithWinnerPrice(int price, int code, String adnId) {
        adWrapper.reportLossPrice(price, code, adnId);
    }

    @Override
    public void sendWinNotificationWithPrice(int price) {
        adWrapper.reportWinPrice(price);
    }
}
