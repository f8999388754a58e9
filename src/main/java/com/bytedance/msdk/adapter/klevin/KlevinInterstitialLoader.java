/*
 * Loads and shows a single Klevin interstitial ad for the mediation layer. realLoader validates
 * the adn id as a long, then creates a KlevinInterstitialVideoAd bridge and calls loadAd on it.
 * loadAd parses the id again, requests one ad and reports success or failure back through the
 * outer loader. The mediation side then drives the bridge through call() to show, destroy, and
 * query destroyed and ready state. The bridge's InterstitialAd reference is the shared state:
 * non-null means loaded and not destroyed.
 */
package com.bytedance.msdk.adapter.klevin;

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
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;

public class KlevinInterstitialLoader extends MediationAdLoaderImpl {
    /**
     * Replaced on each realLoader call, so destroy() reaches only the most recently created
     * bridge.
     */
    private KlevinInterstitialVideoAd videoAd;
    private Context context;

    /**
     * Does nothing if no bridge was ever created, for example when the adn id failed to parse.
     */
    public void destroy() {
        if (videoAd != null) {
            videoAd.onDestroy();
        }
    }

    @Override
    public void realLoader(Context context, MediationAdSlotValueSet adSlotValueSet) {
        MediationApiLog.i("TTMediationSDK", "KlevinInterstitialLoader realLoader adnId:" + getAdnId());
        this.context = context;
        long placeId;
        // A non-numeric adn id such as "abc" makes Long.valueOf throw, so the load fails with
        // 80001 and no bridge is created.
        try {
            placeId = Long.valueOf(getAdnId());
        } catch (Exception e) {
            notifyAdFailed(80001, "代码位不合法");
            return;
        }
        videoAd = new KlevinInterstitialVideoAd(adSlotValueSet, getGMBridge());
        videoAd.loadAd();
    }

    class KlevinInterstitialVideoAd extends MediationBaseAdBridge {
        private InterstitialAd interstitialAd;
        private boolean loaded;

        public KlevinInterstitialVideoAd(MediationAdSlotValueSet adSlotValueSet, Bridge bridge) {
            super(adSlotValueSet, bridge);
        }

        /**
         * 8113 shows the ad when the ValueSet holds an Activity under key 20033, and 8109
         * destroys. 8120 returns the destroyed flag and 8121 returns the ready status. The show
         * and destroy cases, and any other type, fall through to checkClassType(tClass).
         */
        @Override
        public <T> T call(int type, ValueSet valueSet, Class<T> tClass) {

            if (type == 8113) {
                MediationApiLog.i("TTMediationSDK", "KlevinInterstitialLoader showAd ");
                Activity adActivity = valueSet.objectValue(20033, Activity.class);
                if (adActivity != null) {
                    showAd(adActivity);
                }
            } else if (type == 8109) {
                onDestroy();
            } else if (type == 8120) {
                return (T) Boolean.valueOf(hasDestroyed());
            } else if (type == 8121) {
                return (T) isReadyStatus();
            }
            return MediationValueUtil.checkClassType(tClass);
        }

        /**
         * Also true before a load succeeds, because the ad reference is assigned only in
         * onAdLoaded.
         */
        @Override
        public boolean hasDestroyed() {
            return interstitialAd == null;
        }

        /**
         * READY requires both a stored ad and the SDK's own isValid check; a destroyed or
         * never-loaded bridge reports NOT_READY.
         */
        @Override
        public MediationConstant.AdIsReadyStatus isReadyStatus() {
            if (interstitialAd != null && interstitialAd.isValid()) {
                return MediationConstant.AdIsReadyStatus.AD_IS_READY;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        }

        /**
         * Parses the adn id separately from realLoader and requests one ad at that position.
         * Because the ad is stored before notifyAdSuccess, hasDestroyed and isReadyStatus already
         * see it while the success is being handled.
         */
        @JProtect
        public void loadAd() {
            long placeId;
            try {
                placeId = Long.valueOf(KlevinInterstitialLoader.this.getAdnId());
            } catch (Exception e) {
                KlevinInterstitialLoader.this.notifyAdFailed(80001, "代码位不合法");
                return;
            }
            InterstitialAdRequest.Builder builder = new InterstitialAdRequest.Builder();
            builder.setAdCount(1)
                    .setPosId(placeId);
            InterstitialAd.load(builder.build(), new InterstitialAd.InterstitialAdLoadListener() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    MediationApiLog.i("TTMediationSDK", "KlevinInterstitialLoader onAdLoaded ");
                    loaded = true;
                    interstitialAd = ad;
                    KlevinInterstitialLoader.this.notifyAdSuccess(KlevinInterstitialVideoAd.this, mGMAd);
                }

                @Override
                public void onAdLoadError(int err, String msg) {
                    MediationApiLog.i("TTMediationSDK", "KlevinInterstitialLoader onAdLoadError err:" + err + "  msg:" + msg);
                    KlevinInterstitialLoader.this.notifyAdFailed(err, msg);

                }
            });
        }

        /**
         * Detaches the event listener before dropping the reference. Afterwards hasDestroyed
         * returns true and showAd does nothing.
         */
        @Override
        public void onDestroy() {
            if (interstitialAd != null) {
                interstitialAd.setListener(null);
                interstitialAd = null;
            }

        }

        /**
         * The event listener is attached immediately before show(), so this showing's events reach
         * mGMAd. Nothing happens when no ad is stored.
         */
        @JProtect
        public void showAd(Activity activity) {
            if (interstitialAd != null) {
                interstitialAd.setListener(listener);
                interstitialAd.show();
            }
        }

        /**
         * Each callback does nothing else while mGMAd is null; otherwise show, close and click go
         * to mGMAd as 1008, 1014 and 1009. Errors and detail-page closes are only logged.
         */
        InterstitialAd.InterstitialAdListener listener = new InterstitialAd.InterstitialAdListener() {

            @Override
            @JProtect
            public void onAdShow() {
                MediationApiLog.i("TTMediationSDK", "KlevinInterstitialLoader onAdShow ");
                if (mGMAd != null) {
                    mGMAd.call(1008, null, Void.class);
                }
            }

            @Override
            public void onAdError(int err, String msg) {
                MediationApiLog.i("TTMediationSDK", "KlevinInterstitialLoader onAdError ");

            }

            @Override
            @JProtect
            public void onAdClosed() {
                MediationApiLog.i("TTMediationSDK", "KlevinInterstitialLoader onAdClosed ");
                if (mGMAd != null) {
                    mGMAd.call(1014, null, Void.class);
                }
            }

            @Override
            @JProtect
            public void onAdDetailClosed(int states) {
                MediationApiLog.i("TTMediationSDK", "KlevinInterstitialLoader onAdDetailClosed ");
            }

            @Override
            @JProtect
            public void onAdClick() {
                MediationApiLog.i("TTMediationSDK", "KlevinInterstitialLoader onAdClick ");
                if (mGMAd != null) {
                    mGMAd.call(1009, null, Void.class);
                }
            }
        };


        @Override
        public ValueSet values() {
            return null;
        }
    }
}
