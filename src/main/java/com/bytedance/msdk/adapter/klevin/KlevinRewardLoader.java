/*
 * Loads and shows a Klevin reward video for the mediation layer and relays its playback and reward
 * events. realLoader rejects a null context or slot and stores the slot and mediation bridge in
 * fields. It then builds a KlevinRewardVideo, whose constructor reads those fields, so they must
 * be set first. loadRewardAd parses the adn id, applies the slot's mute flag and requests one ad;
 * when the ad loads it reports both success and a cache notification. At show time a listener is
 * attached that maps each SDK event to a call on mGMAd.
 */
package com.bytedance.msdk.adapter.klevin;

import android.app.Activity;
import android.content.Context;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.JProtect;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationAdLoaderImpl;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationBaseAdBridge;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationValueSetBuilder;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationValueUtil;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;

public class KlevinRewardLoader extends MediationAdLoaderImpl {

    public static final String TAG = "KlevinRewardVideoAdapter";
    private KlevinRewardVideo rewardVideo;
    private Context context;
    /**
     * Read by the KlevinRewardVideo constructor and by the reward callback, so they must hold the
     * current slot before the bridge is built.
     */
    private MediationAdSlotValueSet slotValueSet;
    private Bridge bridge;


    @Override
    public void realLoader(Context context, MediationAdSlotValueSet adSlotValueSet) {
        if (context == null || adSlotValueSet == null) {
            notifyAdFailed(80001,
                    "context is null or adSlotValueSet is null");
            return;
        }
        this.context = context;
        this.slotValueSet = adSlotValueSet;
        bridge = getGMBridge();
        // Constructed only after the assignments above, because the constructor passes
        // slotValueSet and bridge to the base class.
        this.rewardVideo = new KlevinRewardVideo();
        this.rewardVideo.loadRewardAd();
    }


    class KlevinRewardVideo extends MediationBaseAdBridge {
        private RewardAd rewardAd;
        private boolean loaded;

        KlevinRewardVideo() {
            super(KlevinRewardLoader.this.slotValueSet, KlevinRewardLoader.this.bridge);
        }


        /**
         * A non-numeric adn id fails with 80001 and nothing is requested; otherwise the request
         * asks for one ad at that position.
         */
        @JProtect
        private void loadRewardAd() {
            boolean soundOn;
            long posid;
            try {
                posid = Long.valueOf(KlevinRewardLoader.this.getAdnId());
            } catch (Exception e) {
                KlevinRewardLoader.this.notifyAdFailed(80001,
                        "代码位错误：不是数字类型");
                return;
            }
            // soundOn is the inverse of the slot's mute flag, so autoMute receives isMuted()
            // unchanged: a muted slot gives false here and autoMute(true).
            soundOn = !KlevinRewardLoader.this.slotValueSet.isMuted();

            RewardAdRequest.Builder builder = new RewardAdRequest.Builder();
            builder.autoMute(!soundOn)
                    .setRewardTrigger(5)
                    .setPosId(posid)
                    .setAdCount(1);

            RewardAd.load(builder.build(), new RewardAd.RewardAdLoadListener() {

                // Stores the ad before notifying, then calls notifyAdCache with -1 and an empty
                // string right after notifyAdSuccess, within the same callback.
                @Override
                public void onAdLoaded(RewardAd ad) {
                    loaded = true;
                    rewardAd = ad;
                    KlevinRewardLoader.this.notifyAdSuccess(KlevinRewardVideo.this, mGMAd);
                    KlevinRewardLoader.this.notifyAdCache(mGMAd, -1, "");
                }

                @Override
                public void onAdLoadError(int error, String msg) {
                    KlevinRewardLoader.this.notifyAdFailed(error, msg);
                }

                @Override
                public void onVideoPrepared(RewardAd ad) {

                }
            });

        }


        /**
         * 8113 shows into the Activity under key 20033 when present, and 8109 destroys. 8120 and
         * 8121 return destroyed and ready state. 8211 returns adnHasAdVideoCachedApi(), which is
         * always true, so it yields Boolean.TRUE. Other types, and 8113 and 8109 after acting,
         * return checkClassType(tClass).
         */
        @Override
        public <T> T call(int type, ValueSet obj, Class<T> tClass) {
            if (type == 8113) {
                Activity adActivity = obj.objectValue(20033, Activity.class);
                if (adActivity != null) {
                    showAd(adActivity);
                }
            } else if (type == 8109) {
                onDestroy();
            } else if (type == 8120) {
                return (T) Boolean.valueOf(hasDestroyed());
            } else if (type == 8121) {
                return (T) isReadyStatus();
            } else if (type == 8211) {
                return (T) Boolean.valueOf(adnHasAdVideoCachedApi());
            }
            return MediationValueUtil.checkClassType(tClass);
        }

        public boolean adnHasAdVideoCachedApi() {
            return true;
        }

        /**
         * True both before onAdLoaded and after onDestroy, since both leave rewardAd null.
         */
        @Override
        public boolean hasDestroyed() {
            return rewardAd == null;
        }

        /**
         * READY needs a stored ad that the SDK still reports as valid.
         */
        @Override
        public MediationConstant.AdIsReadyStatus isReadyStatus() {
            if (rewardAd != null && rewardAd.isValid()) {
                return MediationConstant.AdIsReadyStatus.AD_IS_READY;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        }


        /**
         * Detaches the listener and drops the ad, so a later show request finds nothing and does
         * nothing.
         */
        @Override
        public void onDestroy() {
            if (rewardAd != null) {
                rewardAd.setListener(null);
                rewardAd = null;
            }


        }

        @JProtect
        public void showAd(Activity adActivity) {
            // An IllegalArgumentException from the SDK is printed and reported as a show error.
            try {
                // Attaching the listener just before show routes this playback's events to mGMAd.
                // With no ad stored, nothing is shown and no event is sent.
                if (rewardAd != null) {
                    rewardAd.setListener(listener);
                    rewardAd.show();
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // Passes 0 as the code, but onAdError ignores its arguments and only forwards 8117
                // when mGMAd is set.
                listener.onAdError(0, e.getMessage());
            }
        }

        @Override
        public ValueSet values() {
            return null;
        }


        /**
         * Each callback is a no-op while mGMAd is null. Otherwise show, close, error, click,
         * completion and skip map to 8230, 8116, 8117, 8115, 8118 and 8119, each sent with no
         * payload.
         */
        RewardAd.RewardAdListener listener = new RewardAd.RewardAdListener() {

            @Override
            @JProtect
            public void onAdShow() {
                if (mGMAd != null) {
                    mGMAd.call(8230, null, Void.class);
                }
            }

            @Override
            @JProtect
            public void onAdClosed() {
                if (mGMAd != null) {
                    mGMAd.call(8116, null, Void.class);
                }
            }

            @Override
            @JProtect
            public void onAdError(int err, String msg) {
                if (mGMAd != null)
                    mGMAd.call(8117, null, Void.class);
            }

            @Override
            @JProtect
            public void onAdDetailClosed(int states) {

            }

            @Override
            @JProtect
            public void onAdClick() {
                if (mGMAd != null) {
                    mGMAd.call(8115, null, Void.class);
                }
            }

            @Override
            @JProtect
            public void onVideoComplete() {
                if (mGMAd != null) {
                    mGMAd.call(8118, null, Void.class);
                }
            }

            @Override
            @JProtect
            public void onAdSkip() {
                if (mGMAd != null) {
                    mGMAd.call(8119, null, Void.class);
                }
            }

            // Sends 8231 with true under 8017 and the slot's reward amount and name under 8018 and
            // 8019. The reward values come from the slot configuration, not from this callback,
            // which carries no arguments.
            @Override
            @JProtect
            public void onReward() {
                if (mGMAd != null) {
                    MediationValueSetBuilder builder = MediationValueSetBuilder.create();
                    builder.add(8017, true);
                    builder.add(8018, KlevinRewardLoader.this.slotValueSet.getRewardAmount());
                    builder.add(8019, KlevinRewardLoader.this.slotValueSet.getRewardName());
                    mGMAd.call(8231, builder.build(), Void.class);
                }
            }
        };

    }
}
