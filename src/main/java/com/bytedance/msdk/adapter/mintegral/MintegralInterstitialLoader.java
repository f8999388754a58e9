/*
 * Loads and shows a Mintegral interstitial ad for the mediation layer through a single
 * MBNewInterstitialHandler. realLoader stores the context and creates an MtInterstitialAd. Its
 * loadAd builds the handler from that context and the adn id and attaches one listener. The
 * listener reports load success or failure to the loader from the resource-load callbacks and
 * forwards show, click, close and show-failure events to mGMAd. The mediation layer drives show,
 * destroy and status queries through call().
 */
package com.bytedance.msdk.adapter.mintegral;

import android.app.Activity;
import android.content.Context;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.JProtect;
import com.bytedance.sdk.openadsdk.mediation.MediationApiLog;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationAdLoaderImpl;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationBaseAdBridge;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationValueSetBuilder;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationValueUtil;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 *  Mintegral 插全屏广告加载器
 */

public class MintegralInterstitialLoader extends MediationAdLoaderImpl {
    /**
     * Bridge from the latest realLoader call; each call replaces it.
     */
    private MintegralInterstitialLoader.MtInterstitialAd interstitialAd;
    private Context context;

    @Override
    public void realLoader(Context context, MediationAdSlotValueSet adSlotValueSet) {
        MediationApiLog.i("TTMediationSDK", "MintegralInterstitialLoader realLoader adnId:" + getAdnId());
        // Stored before loadAd, because loadAd reads the context from this outer field.
        this.context = context;
        interstitialAd = new MintegralInterstitialLoader.MtInterstitialAd(adSlotValueSet,getGMBridge());
        interstitialAd.loadAd();
    }

    class MtInterstitialAd extends MediationBaseAdBridge {
        private MBNewInterstitialHandler handler;
        private boolean loaded;

        public MtInterstitialAd(MediationAdSlotValueSet adSlotValueSet, Bridge bridge) {
            super(adSlotValueSet, bridge);
        }

        @Override
        public ValueSet values() {
            return null;
        }

        @Override
        public <T> T call(int callType, ValueSet valueSet, Class<T> clazz) {
            // Call-type dispatch: 8147 returns the request id, 8113 shows, 8109 destroys, 8120
            // returns the destroyed flag and 8121 the ready status; any other type returns the
            // checkClassType default.
            if (callType == 8147) {
                MediationApiLog.i("TTMediationSDK", "MintegralInterstitialLoader getReqId ");
                return (T) getReqId();
            }
            if (callType == 8113) {
                MediationApiLog.i("TTMediationSDK", "MintegralInterstitialLoader showAd ");
                // 20033: key of the activity used to show the ad
                Activity activity = valueSet.objectValue(20033, Activity.class);
                if (activity != null) {
                    showAd(activity);
                }
            } else if (callType == 8109) {
                onDestroy();
            } else if (callType == 8120) {
                return (T) Boolean.valueOf(hasDestroyed());
            } else if (callType == 8121) {
                return (T) isReadyStatus();
            }
            return MediationValueUtil.checkClassType(clazz);
        }

        /**
         * Returns an empty string rather than null when there is no handler, that is, before
         * loadAd or after onDestroy.
         */
        public String getReqId() {
            return handler != null ? handler.getRequestId() : "";
        }

        @Override
        public boolean hasDestroyed() {
            // Destroyed only means there is no handler, which is also true before loadAd runs.
            return handler == null;
        }

        @Override
        public MediationConstant.AdIsReadyStatus isReadyStatus() {
            // Readiness rests only on the handler's isReady(); a load failure is not tracked
            // separately here.
            if (handler != null && handler.isReady()) {
                return MediationConstant.AdIsReadyStatus.AD_IS_READY;
            }
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }

        @JProtect
        public void loadAd() {
            handler = new MBNewInterstitialHandler(MintegralInterstitialLoader.this.context,"",MintegralInterstitialLoader.this.getAdnId());
            handler.setInterstitialVideoListener(listener);
            handler.load();
        }

        @Override
        public void onDestroy() {
            // Detaches the listener so later SDK callbacks do not reach this bridge; the video
            // cache is not cleared here.
            if (handler != null) {
                handler.setInterstitialVideoListener(null);
            }
            handler = null;
        }

        @JProtect
        public void showAd(Activity activity) {
            // With no handler, show does nothing and no show failure is sent; the activity
            // argument is not used.
            if (handler != null) {
                handler.show();
            }
        }

        /**
         * Load results come only from the resource callbacks; campaign success, end card, video
         * completion and the reward close callbacks do nothing.
         */
        NewInterstitialListener listener = new NewInterstitialListener() {
            @JProtect
            @Override
            public void onAdClicked(MBridgeIds mBridgeIds) {
                MediationApiLog.i("TTMediationSDK", "MintegralInterstitialLoader onAdClicked ");
                if (mGMAd != null) {
                    mGMAd.call(1009, null, Void.class);
                }
            }

            @JProtect
            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                MediationApiLog.i("TTMediationSDK", "MintegralInterstitialLoader onAdClose ");
                if (mGMAd != null) {
                    mGMAd.call(1014, null, Void.class);
                }
            }

            @Override
            public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

            }

            @JProtect
            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                MediationApiLog.i("TTMediationSDK", "MintegralInterstitialLoader onAdShow ");
                if (mGMAd != null) {
                    mGMAd.call(1008, null, Void.class);
                }
            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {

            }

            @JProtect
            @Override
            public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {

            }

            @JProtect
            @Override
            public void onResourceLoadFail(MBridgeIds mBridgeIds, String msg) {
                MediationApiLog.i("TTMediationSDK", "MintegralInterstitialLoader onResourceLoadFail s:" + msg);
                // Each resource failure callback goes straight to notifyAdFailed with code 80001
                // and the SDK message.
                MintegralInterstitialLoader.this.notifyAdFailed(80001, msg);
                loaded = false;
            }

            @JProtect
            @Override
            public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                MediationApiLog.i("TTMediationSDK", "MintegralInterstitialLoader onResourceLoadSuccess ");
                // Success is reported on resource load rather than campaign load, passing this
                // bridge and mGMAd to the loader.
                MintegralInterstitialLoader.this.notifyAdSuccess(MtInterstitialAd.this, mGMAd);
                loaded = true;
            }

            @JProtect
            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String s) {
                MediationApiLog.i("TTMediationSDK", "MintegralInterstitialLoader onShowFail ");
                if (mGMAd != null) {
                    MediationValueSetBuilder builder = MediationValueSetBuilder.create();
                    // Show failure goes to mGMAd with 0 under key 8014 and a fixed Chinese message
                    // under key 8015; nothing is sent if mGMAd is null.
                    builder.add(8014, 0);
                    builder.add(8015, "广告展示失败");
                    mGMAd.call(1017, builder.build(), Void.class);
                }
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
            }
        };
    }
}
