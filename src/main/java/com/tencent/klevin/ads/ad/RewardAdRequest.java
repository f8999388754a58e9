package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ad.common.AdType;

/**
 * Request of a reward ad: besides the position, whether the video starts muted and the reward trigger, which the
 * reward screen receives with the reward duration.
 */
public class RewardAdRequest extends AdRequest {

    // 获得奖励需观看的时长（秒）；接口中无设置项，所有激励广告取此值
    private static final int REWARD_TIME = 30;

    private final boolean autoMute;
    private final int rewardTrigger;

    private RewardAdRequest(Builder builder) {
        super(builder.posId, builder.adCount);
        this.autoMute = builder.autoMute;
        this.rewardTrigger = builder.rewardTrigger;
    }

    @Override
    public AdType getAdType() {
        return AdType.REWARD_AD;
    }

    /** Seconds of play after which the reward is granted. */
    public int getRewardTime() {
        return REWARD_TIME;
    }

    public boolean isAutoMute() {
        return autoMute;
    }

    public int getRewardTrigger() {
        return rewardTrigger;
    }

    public static class Builder {
        private long posId;
        private int adCount = 1;
        private boolean autoMute;
        private int rewardTrigger;

        public Builder setPosId(long posId) {
            this.posId = posId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder autoMute(boolean autoMute) {
            this.autoMute = autoMute;
            return this;
        }

        public Builder setRewardTrigger(int rewardTrigger) {
            this.rewardTrigger = rewardTrigger;
            return this;
        }

        public RewardAdRequest build() {
            return new RewardAdRequest(this);
        }
    }
}
