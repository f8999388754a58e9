/*
 * Loads and shows a rewarded video through the ad network's handlers, using bidding mode when
 * getAdm() returns a non-empty string and non-bidding mode otherwise. realLoader stores the
 * context and slot, resets the loaded and loadFailed flags, then creates an inner TTMTGRewardVideo
 * and starts loading; the inner object builds one of two handlers and attaches a single shared
 * listener to it. Listener callbacks report load success or failure to the loader at most once,
 * guarded by loaded, and forward show, click, completion, close and reward events to mGMAd. The
 * host then drives the ad through call(), whose method codes route to show, destroy,
 * destroyed-check, ready-check and request-id lookups. Every mode check re-reads getAdm(), so if
 * its value changed between calls they would act on a different handler.
 */
package com.bytedance.msdk.adapter.mintegral;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.JProtect;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationAdLoaderImpl;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationBaseAdBridge;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationValueSetBuilder;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationValueUtil;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;

import java.util.Map;

/**
 * mintegral的激励视频加载器
 */
public class MintegralRewardLoader extends MediationAdLoaderImpl {
    /**
     * Kept for the inner class, which builds its handler with it.
     */
    private Context context;
    private MediationAdSlotValueSet slotValueSet;
    private Bridge bridge;
    /**
     * Set true by the first onLoadSuccess or onVideoLoadFail, so exactly one of notifyAdSuccess or
     * notifyAdFailed fires per load.
     */
    private boolean loaded = false;
    /**
     * Set by onVideoLoadFail even after a reported success; isReadyStatus then reports not ready.
     */
    private boolean loadFailed = false;


    @Override
    public void realLoader(Context context, MediationAdSlotValueSet slotValueSet) {
        // Fails fast with code 80001 when either argument is null; nothing is stored and no
        // handler is created.
        if (context == null || slotValueSet == null) {
            notifyAdFailed(80001, "context is null or adSlotValueSet is null");
            return;
        }
        this.context = context;
        this.slotValueSet = slotValueSet;
        // These fields must be set before the inner object is built, because its constructor
        // passes slotValueSet and bridge up to MediationBaseAdBridge.
        this.bridge = getGMBridge();
        // Both flags are reset so a second realLoader call on the same object can report its own
        // result.
        loaded = false;
        loadFailed = false;
        //开始加载
        TTMTGRewardVideo rewardVideo = new TTMTGRewardVideo();
        rewardVideo.loadAd();
    }

    /**
     * 真正的加载器
     */
    class TTMTGRewardVideo extends MediationBaseAdBridge {

        private MBRewardVideoHandler rewardVideoHandler;
        private MBBidRewardVideoHandler bidRewardVideoHandler;

        TTMTGRewardVideo() {
            super(slotValueSet, bridge);
        }

        @JProtect
        private void loadAd() {
            // The same non-empty test is repeated in getReqId, hasDestroyed, isReadyStatus and
            // showAd, so all of them act on the handler chosen here.
            String adm = MintegralRewardLoader.this.getAdm();
            if (!TextUtils.isEmpty(adm)) {
                //有adm表示的是bidding方式加载广告
                loadBidAd(adm);
            } else {
                //没有adm表示的是非bidding方式
                loadNonBidAd();
            }
        }

        @Override
        public <T> T call(int method, ValueSet valueSet, Class<T> cl) {

            // Codes that match no branch return checkClassType(cl), as do the show and destroy
            // branches after their side effects.
            if (method == 8113) {
                //展示广告
                //获取activity参数
                Activity activity = valueSet.objectValue(20033, Activity.class);
                // With no activity in the value set the show request is silently dropped.
                if (activity != null) {
                    showAd(activity);
                }
                return MediationValueUtil.checkClassType(cl);
            }
            if (method == 8109) {
                //销毁广告
                onDestroy();
                return MediationValueUtil.checkClassType(cl);
            }

            if (method == 8120) {
                // Boxed because the generic return type T cannot hold a primitive.
                return (T) Boolean.valueOf(hasDestroyed());
            }

            if (method == 8121) {
                return (T) this.isReadyStatus();
            }
            if (method == 8147) {
                return (T) getReqId();
            }

            return MediationValueUtil.checkClassType(cl);
        }


        /**
         * Returns the request id of the handler for the current mode, or null if that handler is
         * null, as it is after onDestroy.
         */
        public String getReqId() {
            String adm = MintegralRewardLoader.this.getAdm();
            if (!TextUtils.isEmpty(adm)) {
                if (bidRewardVideoHandler != null) {
                    return bidRewardVideoHandler.getRequestId();
                }
            } else {
                if (rewardVideoHandler != null) {
                    return rewardVideoHandler.getRequestId();
                }
            }
            return null;
        }

        @Override
        public boolean hasDestroyed() {
            // True whenever the handler for the current mode is null, which onDestroy guarantees.
            String adm = MintegralRewardLoader.this.getAdm();
            if (!TextUtils.isEmpty(adm)) {
                return bidRewardVideoHandler == null;
            } else {
                return rewardVideoHandler == null;
            }
        }

        @Override
        public void onDestroy() {
            // The listener is detached before the cache is cleared, so no further callbacks reach
            // this object; both handlers are released regardless of mode.
            if (null != rewardVideoHandler) {
                rewardVideoHandler.setRewardVideoListener(null);
                rewardVideoHandler.clearVideoCache();
            }
            rewardVideoHandler = null;
            if (null != bidRewardVideoHandler) {
                bidRewardVideoHandler.setRewardVideoListener(null);
                bidRewardVideoHandler.clearVideoCache();
            }
            bidRewardVideoHandler = null;
        }

        // 广告是否ready回调，一定要返回广告的准备状态
        @Override
        public MediationConstant.AdIsReadyStatus isReadyStatus() {
            String adm = MintegralRewardLoader.this.getAdm();
            if (!TextUtils.isEmpty(adm)) {
                // Ready needs a live handler, the handler's own ready check and no video load
                // failure; for example a load that succeeded and then got onVideoLoadFail still
                // reports not ready.
                if (bidRewardVideoHandler != null && bidRewardVideoHandler.isBidReady() && !loadFailed) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
            } else {
                if (rewardVideoHandler != null && rewardVideoHandler.isReady() && !loadFailed) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
            }
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }

        @JProtect
        private void loadNonBidAd() {
            rewardVideoHandler = new MBRewardVideoHandler(context, "", MintegralRewardLoader.this.getAdnId());
            // A null slot counts as not muted, so it passes 2 like an unmuted slot.
            if (slotValueSet != null && slotValueSet.isMuted()) {
                rewardVideoHandler.playVideoMute(1);
            } else {
                rewardVideoHandler.playVideoMute(2);
            }
            // The listener is attached before load() so no load callback is missed.
            rewardVideoHandler.setRewardVideoListener(listener);
            rewardVideoHandler.load();
        }

        @JProtect
        public void showAd(Activity activity) {
            String userId = slotValueSet.getUserId();
            String rewardInfo = "";
            // Reward info is the string form of the extras entry under the key "mintegral", or an
            // empty string when the map or the entry is missing.
            Map<String, Object> extraObject = slotValueSet.getExtraObject();
            if (extraObject != null && extraObject.get("mintegral") != null) {
                rewardInfo = String.valueOf(extraObject.get("mintegral"));
            }
            String adm = MintegralRewardLoader.this.getAdm();
            if (!TextUtils.isEmpty(adm)) {
                showBidAd(userId, rewardInfo);
            } else {
                showNonBidAd(userId, rewardInfo);
            }
        }

        @JProtect
        private void loadBidAd(String adm) {

            // Mirrors loadNonBidAd, but loads from the adm string instead of issuing its own
            // request.
            bidRewardVideoHandler = new MBBidRewardVideoHandler(context, "", MintegralRewardLoader.this.getAdnId());
            if (slotValueSet != null && slotValueSet.isMuted()) {
                bidRewardVideoHandler.playVideoMute(1);
            } else {
                bidRewardVideoHandler.playVideoMute(2);
            }
            bidRewardVideoHandler.setRewardVideoListener(listener);
            bidRewardVideoHandler.loadFromBid(adm);
        }


        @JProtect
        private void showNonBidAd(String userId, String rewardInfo) {
            // A show before the handler exists, or after onDestroy, does nothing.
            if (rewardVideoHandler != null) {
                rewardVideoHandler.show(userId, rewardInfo);
            }
        }

        @JProtect
        private void showBidAd(String userId, String rewardInfo) {
            if (bidRewardVideoHandler != null) {
                bidRewardVideoHandler.showFromBid(userId, rewardInfo);
            }
        }

        /**
         * One listener serves both handlers; its callbacks read and write the outer loader's
         * loaded and loadFailed flags.
         */
        RewardVideoListener listener = new RewardVideoListener() {

            @JProtect
            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                //广告开始时, 调用GMCustomAd的adShow回调
                if (mGMAd != null) {
                    mGMAd.call(8230, null, Void.class);
                }
            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {

            }

            @JProtect
            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
                if (mGMAd != null) {
                    // Forwards video completion to the host as code 8118; skipped when mGMAd is
                    // null.
                    mGMAd.call(8118, null, Void.class);
                }

            }

            @JProtect
            @Override
            public void onLoadSuccess(MBridgeIds mBridgeIds) {
                // Only the first success notifies, and a failure already reported also sets
                // loaded, so it blocks a later success.
                if (!loaded) {
                    //当第一次广告加载成功回调时, 我们直接通知GroMore广并请求广告ready成功
                    loaded = true;
                    MintegralRewardLoader.this.notifyAdSuccess(TTMTGRewardVideo.this, mGMAd);
                }
            }

            @JProtect
            @Override
            public void onVideoLoadFail(MBridgeIds mBridgeIds, String msg) {
                // Marked before the loaded check, so a failure after a reported success still
                // turns isReadyStatus to not ready.
                loadFailed = true;
                //当已经回调了load成功了，就不用再次回调load失败了
                if (!loaded) {
                    loaded = true;
                    //当广告加载失败回调时, 我们直接通知GroMore广并请求广告ready失败
                    MintegralRewardLoader.this.notifyAdFailed(80001, msg);
                }
            }

            @JProtect
            @Override
            public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                //视频缓存成功时通知GroMore视频缓存成功
                MintegralRewardLoader.this.notifyAdCache(mGMAd, -1, "");
            }

            @JProtect
            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String msg) {
                //广告展示失败时, 调用GMCustomAd的adShowError回调
                if (mGMAd != null) {
                    // Packs error code 80005 and the network's message under keys 8014 and 8015.
                    MediationValueSetBuilder error = MediationValueSetBuilder.create();
                    error.add(8014, 80005);
                    error.add(8015, msg);
                    mGMAd.call(1017, error.build(), Void.class);
                }
            }

            @JProtect
            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                if (mGMAd != null) {
                    if (rewardInfo != null) {
                        // Empty or non-numeric amounts become 0 through Utils.StringToInt, e.g.
                        // "10" gives 10 and "ten" gives 0.
                        int rewardAmount = Utils.StringToInt(rewardInfo.getRewardAmount());
                        String rewardName = rewardInfo.getRewardName();
                        boolean completeView = rewardInfo.isCompleteView();
                        MediationValueSetBuilder callBack = MediationValueSetBuilder.create();
                        //是否获得奖励
                        callBack.add(8017, completeView);
                        //奖励的数量
                        callBack.add(8018, rewardAmount);
                        //奖励的名字
                        callBack.add(8019, rewardName);
                        mGMAd.call(8231, callBack.build(), Void.class);
                    } else {
                        // Without reward info from the network, the reward is reported as not
                        // granted, with amount and name taken from the slot.
                        MediationValueSetBuilder callBack = MediationValueSetBuilder.create();
                        //是否获得奖励
                        callBack.add(8017, false);
                        //奖励的数量
                        callBack.add(8018, slotValueSet.getRewardAmount());
                        //奖励的名字
                        callBack.add(8019, slotValueSet.getRewardName());
                        mGMAd.call(8231, callBack.build(), Void.class);
                    }
                    // Code 8116 is sent after the reward call in both branches, so the host always
                    // receives the reward values first.
                    mGMAd.call(8116, null, Void.class);
                }
            }

            @JProtect
            @Override
            public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                if (mGMAd != null) {
                    // Clicks are forwarded as code 8115 only when mGMAd is set.
                    mGMAd.call(8115, null, Void.class);
                }
            }
        };
    }

}
