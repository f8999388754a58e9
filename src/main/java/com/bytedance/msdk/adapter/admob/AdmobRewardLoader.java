/*
 * Adapts an AdMob rewarded video to the mediation bridge. realLoader checks its inputs, stores the
 * context, slot and bridge, then creates an AdmobRewardVideo and calls loadRewardedAd. Load
 * results go to the enclosing loader. Once the ad is shown through showAd, the RewardedAdCallback
 * forwards open, close, show failure and earned reward to mGMAd as bridge calls. The bridge drives
 * the ad through call, by method code, to show it, check readiness or read the destroyed flag.
 */
package com.bytedance.msdk.adapter.admob;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.Callable;

public class AdmobRewardLoader extends MediationAdLoaderImpl {

    private Context context;
    private MediationAdSlotValueSet slotValueSet;
    private Bridge bridge;


    @Override
    public void realLoader(Context context, MediationAdSlotValueSet adSlotValueSet) {
        // A null context or slot fails the load at once with 80001, and no AdMob request is made.
        if (context == null || adSlotValueSet == null) {
            notifyAdFailed(80001, "context is null or adSlotValueSet is null");
            return;
        }
        this.context = context;
        this.slotValueSet = adSlotValueSet;
        // These fields must be set before AdmobRewardVideo is constructed, because its constructor
        // reads slotValueSet and bridge from the enclosing loader.
        this.bridge = getGMBridge();
        AdmobRewardVideo admobRewardVideo = new AdmobRewardVideo();
        admobRewardVideo.loadRewardedAd();
    }

    class AdmobRewardVideo extends MediationBaseAdBridge {
        RewardedAd rewardedAd;

        AdmobRewardVideo() {
            super(AdmobRewardLoader.this.slotValueSet, AdmobRewardLoader.this.bridge);
        }

        /**
         * One callback object serves every show, and each handler skips the forward when mGMAd is
         * null.
         */
        RewardedAdCallback callback = new RewardedAdCallback() {
            @JProtect
            @Override
            public void onRewardedAdClosed() {
                if (mGMAd != null) {
                    mGMAd.call(8116, null, Void.class);
                }
            }

            @JProtect
            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                if (mGMAd != null) {
                    // The show failure carries the AdMob error code under 8014 and a fixed message
                    // under 8015.
                    MediationValueSetBuilder builder = MediationValueSetBuilder.create();
                    builder.add(8014,errorCode);
                    builder.add(8015,"广告展示失败");
                    mGMAd.call(1017, builder.build(), Void.class);
                }
            }

            @JProtect
            @Override
            public void onRewardedAdOpened() {
                if (mGMAd != null) {
                    mGMAd.call(8230, null, Void.class);
                }
            }

            @JProtect
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                if (mGMAd != null) {
                    MediationValueSetBuilder builder = MediationValueSetBuilder.create();
                    // 8017 is always true here. When AdMob gives no RewardItem, the amount and
                    // name configured on the slot are sent instead, e.g. a null item with slot
                    // amount 10 sends 10 under 8018.
                    builder.add(8017,true);
                    builder.add(8018,rewardItem!=null?rewardItem.getAmount():AdmobRewardLoader.this.slotValueSet.getRewardAmount());
                    builder.add(8019,rewardItem!=null?rewardItem.getType():AdmobRewardLoader.this.slotValueSet.getRewardName());
                    mGMAd.call(8231, builder.build(), Void.class);
                }
            }
        };

        /**
         * 8113 shows the ad only when an Activity is present under 20033, 8109 runs onDestroy,
         * 8121 returns readiness and 8120 returns the destroyed flag. Show, destroy and unknown
         * codes return the value from MediationValueUtil.checkClassType for returnType.
         */
        @Override
        public <T> T call(int method, ValueSet valueSet, Class<T> returnType) {
            if (method == 8113) {
                Activity activity = valueSet.objectValue(20033, Activity.class);
                if(activity!=null){
                    showAd(activity);
                }
            } else if (method == 8109) {
                onDestroy();
            } else if (method == 8121) {
                return (T)isReadyStatus();
            } else if (method == 8120){
                return (T)Boolean.valueOf(hasDestroyed());
            }
            return MediationValueUtil.checkClassType(returnType);
        }

        @Override
        public ValueSet values() {
            return null;
        }

        @Override
        public boolean hasDestroyed() {
            // Reports true until loadRewardedAd has assigned rewardedAd.
            return rewardedAd==null;
        }

        @Override
        public MediationConstant.AdIsReadyStatus isReadyStatus() {
            // The null test below runs before isReadyInUIThread, and && short-circuits, so
            // isLoaded is never called on a null ad.
            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return rewardedAd.isLoaded();
                }
            };
            if(rewardedAd!=null&& AdmobAdapterUtils.isReadyInUIThread(callable)){
                return MediationConstant.AdIsReadyStatus.AD_IS_READY;
            }else{
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        }

        @Override
        public void onDestroy() {

        }

        @JProtect
        void loadRewardedAd() {
            // The ad is created with the loader's stored context and ADN id, which realLoader sets
            // before this method runs.
            rewardedAd = new RewardedAd(AdmobRewardLoader.this.context, AdmobRewardLoader.this.getAdnId());
            AdmobAdapterUtils.setAdmobVideoOption(AdmobRewardLoader.this.slotValueSet);
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    AdmobRewardLoader.this.notifyAdFailed(errorCode, "load失败");
                }

                @Override
                public void onRewardedAdLoaded() {
                    // Success is reported first with the loader's bridge, then notifyAdCache
                    // follows with this ad's mGMAd, -1 and an empty message.
                    AdmobRewardLoader.this.notifyAdSuccess(AdmobRewardVideo.this, AdmobRewardLoader.this.bridge);
                    AdmobRewardLoader.this.notifyAdCache(AdmobRewardVideo.this.mGMAd, -1, "");
                }
            };
            AdRequest adRequest = new AdRequest.Builder().build();
            rewardedAd.loadAd(adRequest, adLoadCallback);
        }

        /**
         * 重要，展示广告
         */
        @JProtect
        public void showAd(Activity activity) {
            // The activity and the shared callback are passed to AdMob here, so reward, open and
            // close events are forwarded only for shows made through this method.
            if(rewardedAd!=null){
                rewardedAd.show(activity, callback);
            }
        }
    }
}
