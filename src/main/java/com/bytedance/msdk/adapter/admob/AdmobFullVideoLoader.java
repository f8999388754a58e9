/*
 * Loads and shows an AdMob interstitial for a full-screen video slot. realLoader stores the
 * context, then creates an AdmobFullVideoAd and loads it. Loading applies the slot's mute and
 * volume globally, creates the InterstitialAd and requests an ad, and the listener reports success
 * or failure and forwards opened, clicked and closed as 1008, 1009 and 1014. The host then drives
 * the ad through call(): 8113 shows it, 8121 asks readiness, 8120 the destroyed state, and 8109
 * destroy.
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

public class AdmobFullVideoLoader extends MediationAdLoaderImpl {

    /**
     * Read by AdmobFullVideoAd.loadAd, so realLoader assigns it before building the ad.
     */
    private Context context;

    @Override
    public void realLoader(Context context, MediationAdSlotValueSet adSlotValueSet) {
        MediationApiLog.i("TTMediationSDK", "AdmobFullVideoLoader realLoader adnId:" + getAdnId());
        this.context = context;
        new AdmobFullVideoAd(adSlotValueSet, getGMBridge()).loadAd();

    }

    class AdmobFullVideoAd extends MediationBaseAdBridge {
        private InterstitialAd interstitialAd;
        AdListener adListener = new AdListener() {

            @JProtect
            @Override
            public void onAdLoaded() {
                MediationApiLog.i("TTMediationSDK", "AdmobFullVideoLoader onAdLoaded");
                notifyAdSuccess(AdmobFullVideoAd.this, mGMAd);
                // Cache status is reported right after success with code 80002, since AdListener
                // has no separate cached event.
                notifyAdCache(mGMAd, 80002, "没有cache回调");
            }

            @JProtect
            @Override
            public void onAdOpened() {
                MediationApiLog.i("TTMediationSDK", "AdmobFullVideoLoader onAdOpened");
                if (mGMAd != null) {
                    mGMAd.call(
                            1008,
                            null,
                            Void.class
                    );
                }
            }

            @JProtect
            @Override
            public void onAdClicked() {
                MediationApiLog.i("TTMediationSDK", "AdmobFullVideoLoader onAdClicked");
                if (mGMAd != null) {
                    mGMAd.call(
                            1009,
                            null,
                            Void.class
                    );
                }
            }

            @JProtect
            @Override
            public void onAdLeftApplication() {
                // Leaving the app is only logged and not forwarded to the host.
                MediationApiLog.i("TTMediationSDK", "AdmobFullVideoLoader onAdLeftApplication");
            }

            @JProtect
            @Override
            public void onAdClosed() {
                MediationApiLog.i("TTMediationSDK", "AdmobFullVideoLoader onAdClosed");
                if (mGMAd != null) {
                    mGMAd.call(
                            1014,
                            null,
                            Void.class
                    );
                }
            }

            @JProtect
            @Override
            public void onAdFailedToLoad(int errorCode) {
                MediationApiLog.i("TTMediationSDK", "AdmobFullVideoLoader onAdFailedToLoad  errorCode:" + errorCode);
                notifyAdFailed(errorCode, "广告加载失败");
            }
        };

        public AdmobFullVideoAd(MediationAdSlotValueSet slotValueSet, Bridge bridge) {
            super(slotValueSet, bridge);
        }

        @Override
        public <T> T call(int method, ValueSet valueSet, Class<T> aClass) {
            if (method == 8113) {
                MediationApiLog.i("TTMediationSDK", "AdmobFullVideoLoader showAd");
                Activity activity = valueSet.objectValue(20033, Activity.class);
                if (activity != null) {
                    showAd(activity);
                }
            } else if (method == 8109) {
                onDestroy();
            }

            else if (method == 8120) {
                return (T)Boolean.valueOf(hasDestroyed());
            }

            else if (method == 8121) {
                return (T)isReadyStatus();
            }
            return MediationValueUtil.checkClassType(aClass);
        }

        @Override
        public boolean hasDestroyed() {
            return interstitialAd == null;
        }

        @Override
        public MediationConstant.AdIsReadyStatus isReadyStatus() {
            Callable<Boolean> isLoaded = new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return interstitialAd.isLoaded();
                }
            };
            if(interstitialAd != null && AdmobAdapterUtils.isReadyInUIThread(isLoaded)) {
                return MediationConstant.AdIsReadyStatus.AD_IS_READY;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        }

        @JProtect
        public void loadAd() {
            // Sets the global MobileAds mute and volume from this slot before the interstitial is
            // created, e.g. unmuted with volume 0 plays at 1.
            AdmobAdapterUtils.setAdmobVideoOption(isMuted(), getVolume());
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(AdmobFullVideoLoader.this.getAdnId());
            interstitialAd.setAdListener(adListener);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        @Override
        public void onDestroy() {

        }

        @JProtect
        public void showAd(Activity activity) {
            // Does nothing before loadAd has created the interstitial; AdMob's own loaded state is
            // not checked here.
            if(interstitialAd != null) {
                interstitialAd.show();
            }
        }



        @Override
        public ValueSet values() {
            return null;
        }
    }
}
