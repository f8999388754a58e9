/*
 * Adapts an AdMob interstitial to the mediation bridge. realLoader stores the context and starts
 * one AdmobInterstitialAd, whose loadAd builds the AdMob ad and attaches the shared adListener.
 * Load outcomes go back to the enclosing loader through notifyAdSuccess or notifyAdFailed. Click,
 * open, close and leave-application events are forwarded to mGMAd as bridge calls. The bridge then
 * drives the ad through call, by method code, to show it, check readiness or ask whether it is
 * destroyed.
 */
package com.bytedance.msdk.adapter.admob;

import android.app.Activity;
import android.content.Context;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.JProtect;
import com.bytedance.sdk.openadsdk.mediation.MediationApiLog;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationAdLoaderImpl;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationBaseAdBridge;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationValueUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.Callable;

public class AdmobInterstitialLoader extends MediationAdLoaderImpl {

    private Context context;

    @Override
    public void realLoader(Context context, MediationAdSlotValueSet adSlotValueSet) {
        MediationApiLog.i("TTMediationSDK","AdmobInterstitialLoader realLoader adnId:"+getAdnId());
        // The context must be stored before loadAd runs, because loadAd builds the InterstitialAd
        // from this field rather than from a parameter.
        this.context = context;
        AdmobInterstitialAd interstitialAd = new AdmobInterstitialAd(adSlotValueSet,getGMBridge());
        interstitialAd.loadAd();
    }

    class AdmobInterstitialAd extends MediationBaseAdBridge{
        private InterstitialAd interstitialAd;
        public AdmobInterstitialAd(MediationAdSlotValueSet slotValueSet,Bridge gmAdBridge) {
            super(slotValueSet,gmAdBridge);
        }

        /**
         * Dispatches by method code. 8113 shows the ad only when the value set carries an Activity
         * under 20033. 8109 runs onDestroy, 8121 returns the ready status and 8120 returns the
         * destroyed flag. Show, destroy and unknown codes all return the value from
         * MediationValueUtil.checkClassType for returnType.
         */
        @Override
        public <T> T call(int method, ValueSet valueSet, Class<T> returnType) {
            if (method == 8113) {
                MediationApiLog.i("TTMediationSDK","AdmobInterstitialLoader showAd ");
                Activity activity = valueSet.objectValue(20033, Activity.class);
                if(activity!=null) {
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
            // Reports true until loadAd has assigned interstitialAd.
            return interstitialAd==null;
        }

        @Override
        public MediationConstant.AdIsReadyStatus isReadyStatus() {
            // isLoaded is checked through AdmobAdapterUtils.isReadyInUIThread. The null test below
            // comes first, and && short-circuits, so this callable never runs against a null ad.
            Callable<Boolean> callable = new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return interstitialAd.isLoaded();
                }
            };
            if(interstitialAd!=null&& AdmobAdapterUtils.isReadyInUIThread(callable)){
                return MediationConstant.AdIsReadyStatus.AD_IS_READY;
            }else{
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        }

        @Override
        public void onDestroy() {

        }

        /**
         * Created as a field initializer, so it exists before loadAd registers it. Each callback
         * reads mGMAd when it fires and skips the forward if the bridge is null.
         */
        AdListener adListener = new AdListener() {
            @JProtect
            @Override
            public void onAdClicked() {
                MediationApiLog.i("TTMediationSDK","AdmobInterstitialLoader onAdClicked ");
                if (mGMAd != null) {
                    mGMAd.call(1009, null, Void.class);
                }
            }

            @JProtect
            @Override
            public void onAdClosed() {
                MediationApiLog.i("TTMediationSDK","AdmobInterstitialLoader onAdClosed ");
                if (mGMAd != null) {
                    mGMAd.call(1014, null, Void.class);
                }
            }

            @JProtect
            @Override
            public void onAdFailedToLoad(int errorCode) {
                MediationApiLog.i("TTMediationSDK","AdmobInterstitialLoader onAdFailedToLoad errorCode:"+errorCode);
                // The AdMob error code is passed through unchanged with a fixed message.
                AdmobInterstitialLoader.this.notifyAdFailed(errorCode, "广告加载失败");
            }

            @JProtect
            @Override
            public void onAdLeftApplication() {
                MediationApiLog.i("TTMediationSDK","AdmobInterstitialLoader onAdLeftApplication ");
                if (mGMAd != null) {
                    mGMAd.call(1016, null, Void.class);
                }
            }

            @JProtect
            @Override
            public void onAdLoaded() {
                MediationApiLog.i("TTMediationSDK","AdmobInterstitialLoader onAdLoaded ");
                // Hands this bridge object and mGMAd to the loader as the loaded result.
                AdmobInterstitialLoader.this.notifyAdSuccess(AdmobInterstitialAd.this, mGMAd);
            }

            @JProtect
            @Override
            public void onAdOpened() {
                MediationApiLog.i("TTMediationSDK","AdmobInterstitialLoader onAdOpened ");
                if (mGMAd != null) {
                    mGMAd.call(1008, null, Void.class);
                }
            }
        };

        /**
         * 开始加载广告
         */
        @JProtect
        public void loadAd(){
            // Video options are applied before the InterstitialAd is created and loaded, so they
            // are in place for this request.
            AdmobAdapterUtils.setAdmobVideoOption(isMuted(),getVolume());
            interstitialAd = new InterstitialAd(AdmobInterstitialLoader.this.context);
            interstitialAd.setAdUnitId(AdmobInterstitialLoader.this.getAdnId());
            interstitialAd.setAdListener(adListener);
            // The request carries no extras, and the result arrives asynchronously through
            // adListener.
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        /**
         * 重要，展示广告
         */
        @JProtect
        public void showAd(Activity activity) {
            // Showing is only attempted once loadAd has created the ad. The activity argument is
            // not passed on, since this show call takes no arguments.
            if(interstitialAd!=null){
                interstitialAd.show();
            }
        }
    }
}
