/*
 * Stand-in for the mediation host's view binder (the host is not served): the view ids of a native ad
 * layout. The host hands it to an adapter as the Bridge under 8071.
 */
package com.bytedance.sdk.openadsdk.mediation.ad;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;

import java.util.HashMap;
import java.util.Map;

public class MediationViewBinder implements Bridge {

    public final int layoutId;
    public final int titleId;
    public final int sourceId;
    public final int decriptionTextId;
    public final int callToActionId;
    public final int mainImageId;
    public final int iconImageId;
    public final int mediaViewId;
    public final int groupImage1Id;
    public final int groupImage2Id;
    public final int groupImage3Id;
    public final int logoLayoutId;
    public final int shakeViewContainerId;
    public final Map<String, Integer> extras;

    private MediationViewBinder(Builder b) {
        layoutId = b.layoutId;
        titleId = b.titleId;
        sourceId = b.sourceId;
        decriptionTextId = b.descriptionTextId;
        callToActionId = b.callToActionId;
        mainImageId = b.mainImageId;
        iconImageId = b.iconImageId;
        mediaViewId = b.mediaViewId;
        groupImage1Id = b.groupImage1Id;
        groupImage2Id = b.groupImage2Id;
        groupImage3Id = b.groupImage3Id;
        logoLayoutId = b.logoLayoutId;
        shakeViewContainerId = b.shakeViewContainerId;
        extras = b.extras;
    }

    @Override
    public <T> T call(int id, ValueSet values, Class<T> type) {
        return null;
    }

    @Override
    public ValueSet values() {
        return null;
    }

    public static class Builder {
        private final int layoutId;
        private int titleId;
        private int sourceId;
        private int descriptionTextId;
        private int callToActionId;
        private int mainImageId;
        private int iconImageId;
        private int mediaViewId;
        private int groupImage1Id;
        private int groupImage2Id;
        private int groupImage3Id;
        private int logoLayoutId;
        private int shakeViewContainerId;
        private Map<String, Integer> extras = new HashMap<>();

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder sourceId(int id) {
            sourceId = id;
            return this;
        }

        public Builder descriptionTextId(int id) {
            descriptionTextId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public Builder mediaViewIdId(int id) {
            mediaViewId = id;
            return this;
        }

        public Builder groupImage1Id(int id) {
            groupImage1Id = id;
            return this;
        }

        public Builder groupImage2Id(int id) {
            groupImage2Id = id;
            return this;
        }

        public Builder groupImage3Id(int id) {
            groupImage3Id = id;
            return this;
        }

        public Builder logoLayoutId(int id) {
            logoLayoutId = id;
            return this;
        }

        public Builder shakeViewContainerId(int id) {
            shakeViewContainerId = id;
            return this;
        }

        public Builder addExtras(Map<String, Integer> extras) {
            if (extras != null) {
                this.extras = new HashMap<>(extras);
            }
            return this;
        }

        public MediationViewBinder build() {
            return new MediationViewBinder(this);
        }
    }
}
