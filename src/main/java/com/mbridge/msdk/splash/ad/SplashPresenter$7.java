/*
 * Callback for one campaign at a fixed index. When its view is ready, the view goes onto the
 * presenter's splash view as a dynamic native view and the splash is shown. When loading fails,
 * the error goes back to the presenter.
 */
package com.mbridge.msdk.splash.ad;

import android.view.View;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.splash.listener.SplashCallback;

final class SplashPresenter$7 implements SplashCallback {
    final SplashPresenter presenter;
    final CampaignEx campaign;
    final int index;

    SplashPresenter$7(SplashPresenter splashPresenter, CampaignEx campaignEx, int index) {
        this.presenter = splashPresenter;
        this.campaign = campaignEx;
        this.index = index;
    }

    @Override
    public final void onViewReady(View view) {
        // If splashView is null, the ready view is dropped and showSplash is not called.
        if (this.presenter.splashView != null) {
            this.presenter.splashView.setDynamicView(true);
            this.presenter.splashView.setSplashNativeView(view);
            this.presenter.showSplash(this.campaign, this.index);
        }
    }

    @Override
    public final void onLoadFailed(String errorMsg) {
        SplashPresenter splashPresenter = this.presenter;
        // The presenter's unitId is read at failure time.
        SplashPresenter.access$7400(splashPresenter, errorMsg, splashPresenter.unitId, this.index, this.campaign);
    }
}
