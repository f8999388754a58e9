/*
 * Stand-in for the Mintegral ads SDK, com.mbridge.msdk (not served): the AdChoices badge of a native ad.
 */
package com.mbridge.msdk.widget;

import android.content.Context;
import android.widget.TextView;

import com.mbridge.msdk.out.Campaign;

public class MBAdChoice extends TextView {

    public MBAdChoice(Context context) {
        super(context);
    }

    public void setCampaign(Campaign campaign) {
        setText(campaign == null ? null : "AdChoices");
    }
}
