/*
 * Stand-in for the mediation host's view-binder reader (the host is not served): reads the ids back
 * from the binder that the host handed over as a Bridge.
 */
package com.bytedance.sdk.openadsdk.mediation.ad;

import com.bykv.vk.openvk.api.proto.Bridge;

import java.util.Map;

public class MApiIMediationViewBinderReversal {

    private final MediationViewBinder binder;

    public MApiIMediationViewBinderReversal(Bridge bridge) {
        this.binder = (MediationViewBinder) bridge;
    }

    public int getLayoutId() {
        return binder.layoutId;
    }

    public int getCallToActionId() {
        return binder.callToActionId;
    }

    public int getDecriptionTextId() {
        return binder.decriptionTextId;
    }

    public int getGroupImage1Id() {
        return binder.groupImage1Id;
    }

    public int getGroupImage2Id() {
        return binder.groupImage2Id;
    }

    public int getGroupImage3Id() {
        return binder.groupImage3Id;
    }

    public int getIconImageId() {
        return binder.iconImageId;
    }

    public int getMainImageId() {
        return binder.mainImageId;
    }

    public int getMediaViewId() {
        return binder.mediaViewId;
    }

    public int getLogoLayoutId() {
        return binder.logoLayoutId;
    }

    public int getShakeViewContainerId() {
        return binder.shakeViewContainerId;
    }

    public int getTitleId() {
        return binder.titleId;
    }

    public int getSourceId() {
        return binder.sourceId;
    }

    public Map<String, Integer> getExtras() {
        return binder.extras;
    }
}
