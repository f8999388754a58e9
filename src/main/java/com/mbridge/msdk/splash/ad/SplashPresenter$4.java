/*
 * Runnable that, when run, calls cleanUp on the record store reached through the presenter's
 * database helper, then processes the captured campaign, using the presenter's context.
 */
package com.mbridge.msdk.splash.ad;

import com.mbridge.msdk.foundation.db.DatabaseHelper;
import com.mbridge.msdk.foundation.db.RecordDao;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.tools.CampaignTools;

final class SplashPresenter$4 implements Runnable {
    final SplashPresenter presenter;
    final CampaignEx campaign;

    SplashPresenter$4(SplashPresenter splashPresenter, CampaignEx campaignEx) {
        this.presenter = splashPresenter;
        this.campaign = campaignEx;
    }

    @Override
    public final void run() {
        // The context is read when run executes, not when this is constructed.
        RecordDao.getInstance(DatabaseHelper.getInstance(this.presenter.context)).cleanUp();
        CampaignTools.process(this.presenter.context, this.campaign);
    }
}
