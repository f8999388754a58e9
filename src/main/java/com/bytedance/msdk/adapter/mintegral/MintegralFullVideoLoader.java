/*
 * Loads and shows a Mintegral full-screen video ad for the mediation layer. It picks the bid path
 * or the non-bid path by whether getAdm() returns a non-empty string. realLoader resets the shared
 * flags and creates an MtFullVideoAd. That bridge builds either an MBBidInterstitialVideoHandler
 * or an MBNewInterstitialHandler and registers one listener on it. The listener turns SDK
 * callbacks into notifications to the loader or to mGMAd, while the mediation layer drives
 * showing, destroying and status queries through call(). The flags adNotified and loadFailed live
 * on the outer loader and are shared with the inner bridge, so that only the first load outcome is
 * reported.
 */
package com.bytedance.msdk.adapter.mintegral;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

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
import com.mbridge.msdk.newinterstitial.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 *  Mintegral 全屏广告加载器
 */

public class MintegralFullVideoLoader extends MediationAdLoaderImpl {
    /**
     * Bridge created by the latest realLoader call; destroy() forwards to it.
     */
    private MtFullVideoAd fullVideoAd;
    /**
     * Set once the first success or failure has been passed to the loader, so later callbacks of
     * either kind are not reported again.
     */
    private boolean adNotified = false;
    /**
     * Set by any resource load failure and not cleared until the next realLoader; while set,
     * isReadyStatus reports not ready even if the handler says it is ready.
     */
    private boolean loadFailed = false;
    /**
     * Context handed to the SDK handler constructors in loadWithBid and loadWithoutBid.
     */
    private Context context;

    @Override
    public void realLoader(Context context, MediationAdSlotValueSet adSlotValueSet) {
        MediationApiLog.i("TTMediationSDK", "MintegralFullVideoLoader realLoader adnId:" + getAdnId());
        // Stored before loadAd runs, because the handler constructors read this field.
        this.context = context;
        // Both flags are reset so that a previous load on this loader cannot suppress this load's
        // result or keep it marked as not ready.
        adNotified = false;
        loadFailed = false;
        fullVideoAd = new MtFullVideoAd(adSlotValueSet, getGMBridge());
        fullVideoAd.loadAd();
    }


    /**
     * Does nothing if realLoader has not run; otherwise it releases the handlers through
     * onDestroy.
     */
    public void destroy() {
        if (fullVideoAd != null) {
            fullVideoAd.onDestroy();
        }
    }

    class MtFullVideoAd extends MediationBaseAdBridge {
        private MBNewInterstitialHandler interstitialHandler;
        private MBBidInterstitialVideoHandler bidVideoHandler;

        /**
         * One listener is shared by both handler types: load callbacks go to the loader, while
         * show, click, close and completion callbacks go to mGMAd.
         */
        private NewInterstitialListener listener = new NewInterstitialListener() {
            @Override
            public void onAdClicked(MBridgeIds mBridgeIds) {
                MediationApiLog.i("TTMediationSDK", "MintegralFullVideoLoader onAdClicked ");
                notifyClick();
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                MediationApiLog.i("TTMediationSDK", "MintegralFullVideoLoader onAdClose ");
                notifyClose();
            }

            @Override
            public void onAdCloseWithNIReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                // Only logged; no notification is sent for this callback or for onEndcardShow.
                MediationApiLog.i("TTMediationSDK", "MintegralFullVideoLoader onAdCloseWithNIReward ");
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                MediationApiLog.i("TTMediationSDK", "MintegralFullVideoLoader onAdShow ");
                notifyShow();
            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {
                MediationApiLog.i("TTMediationSDK", "MintegralFullVideoLoader onEndcardShow ");
            }

            @Override
            public void onLoadCampaignSuccess(MBridgeIds mBridgeIds) {
                MediationApiLog.i("TTMediationSDK", "MintegralFullVideoLoader onLoadCampaignSuccess ");
                // Campaign success counts as the load success; the later resource success is
                // reported separately as a cache event.
                notifySuccess();
            }

            @Override
            public void onResourceLoadFail(MBridgeIds mBridgeIds, String msg) {
                MediationApiLog.i("TTMediationSDK", "MintegralFullVideoLoader onResourceLoadFail ");
                notifyFailed(msg);
            }

            @Override
            public void onResourceLoadSuccess(MBridgeIds mBridgeIds) {
                MediationApiLog.i("TTMediationSDK", "MintegralFullVideoLoader onResourceLoadSuccess ");
                notifyCache();
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String msg) {
                MediationApiLog.i("TTMediationSDK", "MintegralFullVideoLoader onShowFail ");
                notifyShowFail(msg);
            }

            @JProtect
            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
                MediationApiLog.i("TTMediationSDK", "MintegralFullVideoLoader onVideoComplete ");
                notifyVideoComplete();
            }
        };


        public MtFullVideoAd(MediationAdSlotValueSet adSlotValueSet, Bridge bridge) {
            super(adSlotValueSet, bridge);
        }

        @Override
        public ValueSet values() {
            return null;
        }

        @Override
        public <T> T call(int callType, ValueSet valueSet, Class<T> clazz) {
            // Dispatches on the call type from the mediation layer: 8147 returns the request id,
            // 8113 shows, 8109 destroys, and 8120 and 8121 return the destroyed flag and the ready
            // status; any other type falls through to checkClassType.
            if (callType == 8147) {
                MediationApiLog.i("TTMediationSDK", "MintegralFullVideoLoader getReqId");
                return (T) getReqId();
            }
            if (callType == 8113) {
                MediationApiLog.i("TTMediationSDK", "MintegralFullVideoLoader showAd");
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

        @Override
        public boolean hasDestroyed() {
            // The handler that counts is chosen the same way loadAd chose it, so a non-empty
            // getAdm() checks only bidVideoHandler; destroyed means that handler is null, which is
            // also true before loadAd creates it.
            if (!TextUtils.isEmpty(MintegralFullVideoLoader.this.getAdm())) {
                return bidVideoHandler == null;
            }
            return interstitialHandler == null;
        }

        @Override
        public MediationConstant.AdIsReadyStatus isReadyStatus() {
            if (!TextUtils.isEmpty(MintegralFullVideoLoader.this.getAdm())) {
                // Bid path: ready needs a handler, isBidReady() true and no recorded load failure.
                // For example, if isBidReady() is true but an earlier onResourceLoadFail set
                // loadFailed, the result is AD_IS_NOT_READY.
                if (bidVideoHandler == null || !bidVideoHandler.isBidReady() || loadFailed) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_READY;
            }
            if (interstitialHandler != null && interstitialHandler.isReady() && !loadFailed) {
                return MediationConstant.AdIsReadyStatus.AD_IS_READY;
            }
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }

        @JProtect
        public void loadAd() {
            // getAdm() is read again at each call rather than stored, so loadAd, showAd,
            // isReadyStatus, hasDestroyed and getReqId each follow whichever path its current
            // value selects.
            if (!TextUtils.isEmpty(MintegralFullVideoLoader.this.getAdm())) {
                MediationApiLog.i("TTMediationSDK", "MintegralFullVideoLoader loadAdWithBid...loadAd start....");
                loadWithBid(MintegralFullVideoLoader.this.getAdm());
            } else {
                MediationApiLog.i("TTMediationSDK", "MintegralFullVideoLoader loadAdWithoutBid...loadAd start....");
                loadWithoutBid();
            }

        }

        @Override
        public void onDestroy() {
            // The listener is detached before the cache is cleared, so no callback reaches this
            // bridge after destroy; nulling the handlers is what makes hasDestroyed return true.
            if (bidVideoHandler != null) {
                bidVideoHandler.setInterstitialVideoListener(null);
                bidVideoHandler.clearVideoCache();
            }
            bidVideoHandler = null;
            if (interstitialHandler != null) {
                interstitialHandler.setInterstitialVideoListener(null);
                interstitialHandler.clearVideoCache();
                interstitialHandler = null;
            }
        }

        @JProtect
        public void showAd(Activity activity) {
            // Without a handler for the selected path nothing happens and no show failure is sent;
            // the activity argument is not passed to either SDK call.
            if (!TextUtils.isEmpty(MintegralFullVideoLoader.this.getAdm())) {
                if (bidVideoHandler != null) {
                    bidVideoHandler.showFromBid();
                }
            } else {
                if (interstitialHandler != null) {
                    interstitialHandler.show();
                }
            }
        }

        @JProtect
        private void notifySuccess() {
            // First outcome wins: once adNotified is set, a later success or failure is not sent
            // to the loader.
            if (!adNotified) {
                adNotified = true;
                MintegralFullVideoLoader.this.notifyAdSuccess(this, mGMAd);
            }
        }

        @JProtect
        private void notifyFailed(String msg) {
            // loadFailed is set before the guard, so a failure after a reported success still
            // makes isReadyStatus return not ready.
            loadFailed = true;
            if (!adNotified) {
                adNotified = true;
                MintegralFullVideoLoader.this.notifyAdFailed(80001, msg);
            }
        }

        @JProtect
        private void notifyCache() {
            // Sent on every resource load success, without the adNotified guard.
            MintegralFullVideoLoader.this.notifyAdCache(mGMAd, -1, "");
        }

        @JProtect
        private void notifyShowFail(String msg) {
            // Show failure is reported to mGMAd with 0 under key 8014 and a fixed Chinese message
            // under key 8015; nothing is sent if mGMAd is null.
            if (mGMAd != null) {
                MediationValueSetBuilder builder = MediationValueSetBuilder.create();
                builder.add(8014, 0);
                builder.add(8015, "广告展示失败");
                mGMAd.call(1017, builder.build(), Void.class);
            }
        }

        @JProtect
        private void notifyShow() {
            if (mGMAd != null) {
                mGMAd.call(1008, null, Void.class);
            }
        }

        @JProtect
        private void notifyClose() {
            if (mGMAd != null) {
                mGMAd.call(1014, null, Void.class);
            }
        }

        @JProtect
        private void notifyClick() {
            if (mGMAd != null) {
                mGMAd.call(1009, null, Void.class);
            }
        }

        @JProtect
        private void notifyVideoComplete() {
            if (mGMAd != null) {
                mGMAd.call(1026, null, Void.class);
            }
        }

        public String getReqId() {
            if (!TextUtils.isEmpty(MintegralFullVideoLoader.this.getAdm())) {
                // Returns an empty string instead of null when the selected handler does not
                // exist, for example after onDestroy.
                return bidVideoHandler != null ? bidVideoHandler.getRequestId() : "";
            }
            return interstitialHandler != null ? interstitialHandler.getRequestId() : "";
        }

        @JProtect
        private void loadWithoutBid() {
            interstitialHandler = new MBNewInterstitialHandler(context, "", MintegralFullVideoLoader.this.getAdnId());
            // isMuted() true maps to 1, otherwise 2, and the mute setting is applied before the
            // listener is attached and load() starts the request.
            interstitialHandler.playVideoMute(isMuted() ? 1 : 2);
            interstitialHandler.setInterstitialVideoListener(listener);
            interstitialHandler.load();
        }

        @JProtect
        private void loadWithBid(String sdkAdInfo) {
            // Mirrors loadWithoutBid, but passes the getAdm() string on to loadFromBid instead of
            // calling load().
            bidVideoHandler = new MBBidInterstitialVideoHandler(context, "", MintegralFullVideoLoader.this.getAdnId());
            bidVideoHandler.playVideoMute(isMuted() ? 1 : 2);
            bidVideoHandler.setInterstitialVideoListener(listener);
            bidVideoHandler.loadFromBid(sdkAdInfo);
        }
    }
}
