/*
 * Stand-in for the mediation host's ad slot (the host is not served). The host fills the fields.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.valueset;

import java.util.Map;

public class MediationAdSlotValueSet {

    public String adnId;
    public int adCount;
    public boolean muted;
    public float volume;
    public Object admobNativeAdOptions;
    public String contentUrl;
    public String devices;
    public int adSubType;
    public int originType;
    public int width;
    public int height;
    public int rewardAmount;
    public String rewardName;
    public boolean express;
    public String userId;
    public Map<String, Object> extraObject;
    public boolean allowShowCloseBtn;
    /** Read by the loader base class: the bid token and the load timeout. */
    public String adm;
    public int loadTimeOut;

    public String getADNId() {
        return adnId;
    }

    public int getAdCount() {
        return adCount;
    }

    public boolean isMuted() {
        return muted;
    }

    public float getVolume() {
        return volume;
    }

    public Object getAdmobNativeAdOptions() {
        return admobNativeAdOptions;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getDevices() {
        return devices;
    }

    public int getAdSubType() {
        return adSubType;
    }

    public int getOriginType() {
        return originType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public boolean isExpress() {
        return express;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, Object> getExtraObject() {
        return extraObject;
    }

    public boolean isAllowShowCloseBtn() {
        return allowShowCloseBtn;
    }
}
