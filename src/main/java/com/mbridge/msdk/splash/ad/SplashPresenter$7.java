package com.mbridge.msdk.splash.ad;

import android.view.View;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.splash.listener.SplashCallback;

final class SplashPresenter$7 implements SplashCallback {
    final SplashPresenter this$0;
    final CampaignEx val$campaign;
    final int val$index;

    SplashPresenter$7(SplashPresenter splashPresenter, CampaignEx campaignEx, int index) {
        this.this$0 = splashPresenter;
        this.val$campaign = campaignEx;
        this.val$index = index;
    }

    @Override
    public final void onViewReady(View view) {
        // If the splash view is gone, the ready view is dropped and nothing is shown.
        if (this.this$0.splashView != null) {
            // The view is marked dynamic and given the native view before showSplash runs.
            this.this$0.splashView.setDynamicView(true);
            this.this$0.splashView.setSplashNativeView(view);
            this.this$0.showSplash(this.val$campaign, this.val$index);
        }
    }

    @Override
    public final void onLoadFailed(String errorMsg) {
        SplashPresenter splashPresenter = this.this$0;
        // The failure is reported with the presenter's current unit id and the same index and
        // campaign given to onViewReady.
        SplashPresenter.access$7400(splashPresenter, errorMsg, splashPresenter.unitId, this.val$index, this.val$campaign);
    }
}
