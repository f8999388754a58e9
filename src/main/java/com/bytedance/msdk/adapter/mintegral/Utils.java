/*
 * Static helpers for the adapter: a string-to-int parser that never throws, an empty privacy-log
 * hook, a builder that copies view ids from a host bridge into a MediationViewBinder, and a
 * dp-to-pixel converter.
 */
package com.bytedance.msdk.adapter.mintegral;

import android.content.Context;
import android.text.TextUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.mediation.ad.MApiIMediationViewBinderReversal;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationInitConfig;

public class Utils {

    /**
     * Any failure gives 0, including non-numeric text or a value beyond int range: "25" gives 25,
     * "2.5" and "3000000000" give 0, and null or "" return 0 before parsing.
     */
    public static int StringToInt(String value) {
        try {
            if (TextUtils.isEmpty(value)) {
                return 0;
            }
            return Integer.valueOf(value);
        } catch (Throwable e) {
            return 0;
        }
    }

    public static void printPrivacyLog(MediationInitConfig config) {
    }

    /**
     * 构建ViewBinder类
     */
    public static MediationViewBinder buildViewBinder(Bridge bridge) {
        // Reads each id from the bridge through the reversal wrapper and sets it on the builder,
        // with the layout id going to the Builder constructor.
        MApiIMediationViewBinderReversal mApiIMediationViewBinderReversal = new MApiIMediationViewBinderReversal(bridge);

        return new MediationViewBinder.Builder(mApiIMediationViewBinderReversal.getLayoutId())
                .callToActionId(mApiIMediationViewBinderReversal.getCallToActionId())
                .addExtras(mApiIMediationViewBinderReversal.getExtras())
                .descriptionTextId(mApiIMediationViewBinderReversal.getDecriptionTextId())
                .groupImage1Id(mApiIMediationViewBinderReversal.getGroupImage1Id())
                .groupImage2Id(mApiIMediationViewBinderReversal.getGroupImage2Id())
                .groupImage3Id(mApiIMediationViewBinderReversal.getGroupImage3Id())
                .iconImageId(mApiIMediationViewBinderReversal.getIconImageId())
                .mainImageId(mApiIMediationViewBinderReversal.getMainImageId())
                .mediaViewIdId(mApiIMediationViewBinderReversal.getMediaViewId())
                .logoLayoutId(mApiIMediationViewBinderReversal.getLogoLayoutId())
                .shakeViewContainerId(mApiIMediationViewBinderReversal.getShakeViewContainerId())
                .titleId(mApiIMediationViewBinderReversal.getTitleId())
                .sourceId(mApiIMediationViewBinderReversal.getSourceId())
                .build();
    }

    /**
     * Returns 0 for a null context; otherwise adds 0.5 so that an int cast of the result rounds to
     * nearest, e.g. 10dp at density 2.75 gives 28.0.
     */
    public static float dip2Px(Context context, float dp) {
        if (context == null) {
            return 0;
        }
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }

}
