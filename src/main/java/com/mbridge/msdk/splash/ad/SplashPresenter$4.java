package com.mbridge.msdk.splash.ad;

import com.mbridge.msdk.foundation.db.DatabaseHelper;
import com.mbridge.msdk.foundation.db.RecordDao;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.tools.CampaignTools;

final class SplashPresenter$4 implements Runnable {
    final SplashPresenter this$0;
    final CampaignEx val$campaign;

    SplashPresenter$4(SplashPresenter splashPresenter, CampaignEx campaignEx) {
        this.this$0 = splashPresenter;
        this.val$campaign = campaignEx;
    }

    @Override
    public final void run() {
        // Stored records are cleaned up before the campaign is processed. Both calls read the
        // presenter's context at run time, not when the task was built.
        RecordDao.getInstance(DatabaseHelper.getInstance(this.this$0.context)).cleanUp();
        CampaignTools.process(this.this$0.context, this.val$campaign);
    }
}
