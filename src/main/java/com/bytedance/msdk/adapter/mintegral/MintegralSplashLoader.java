/*
 * Loads and shows a splash ad through the network's splash handler, using a server token when
 * getAdm() is non-empty and a plain preload otherwise. realLoader builds a MintegralSplashAd with
 * the host bridge, the context cast to Activity and the loader's timeout, then calls load(). The
 * constructor creates the handler and attaches a load listener and a show listener before any load
 * can start. Load results go to notifyAdSuccess or notifyAdFailed, while show, click, dismiss and
 * show-failure events are forwarded to mGMAd. The host then drives the ad through call(), which
 * routes show, destroy, destroyed-check, ready-check and request-id codes; once onDestroy has
 * dropped the handler, later calls do nothing.
 */
package com.bytedance.msdk.adapter.mintegral;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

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
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;

/**
 * 开屏广告加载器
 */
public class MintegralSplashLoader extends MediationAdLoaderImpl {
    /**
     * Holds the ad from the most recent realLoader call so destroy() can release its handler.
     */
    private MintegralSplashAd splashAd;

    public void destroy() {
        if (splashAd != null) {
            splashAd.onDestroy();
        }
    }

    @Override
    public void realLoader(Context context, MediationAdSlotValueSet slotValueSet) {
        MediationApiLog.i("TTMediationSDK", "MintegralSplashLoader realLoader adnId:" + getAdnId());
        int timeout = getLoadTimeOut();
        // The context must be an Activity, since the cast throws ClassCastException otherwise; the
        // timeout from getLoadTimeOut() is handed to the handler unchanged.
        splashAd = new MintegralSplashAd(slotValueSet, getGMBridge(), (Activity) context, timeout);
        splashAd.load();
    }


    //开屏广告的实际加载器
    class MintegralSplashAd extends MediationBaseAdBridge {

        private MBSplashHandler splashHandler;

        public MintegralSplashAd(MediationAdSlotValueSet adSlotValueSet, Bridge bridge, Activity activity, int timeout) {
            super(adSlotValueSet, bridge);
            // Because the handler is made here, hasDestroyed is false from construction until
            // onDestroy.
            splashHandler = new MBSplashHandler(activity, "", MintegralSplashLoader.this.getAdnId());
            //设置超时时间
            splashHandler.setLoadTimeOut(timeout);
            //设置开屏加载监听
            splashHandler.setSplashLoadListener(new MBSplashLoadListener() {
                // No flag guards this callback, so each success the handler reports reaches
                // notifyAdSuccess.
                @Override
                public void onLoadSuccessed(MBridgeIds mbridgeIds, int i) {
                    //开屏加载成功时回调
                    MediationApiLog.i("TTMediationSDK", "MintegralSplashLoader onLoadSuccessed ");
                    //通知GroMore广告加载成功
                    MintegralSplashLoader.this.notifyAdSuccess(MintegralSplashAd.this, mGMAd);
                }

                // Failures are reported with code 80001 and the handler's message; the handler's
                // errorCode is not passed on.
                @Override
                public void onLoadFailed(MBridgeIds mbridgeIds, String msg, int errorCode) {
                    //开屏加载失败时回调
                    MediationApiLog.i("TTMediationSDK", "MintegralSplashLoader onLoadFailed ");
                    //通知GroMore广告加载失败
                    MintegralSplashLoader.this.notifyAdFailed(80001, msg);
                }

                @Override
                public void isSupportZoomOut(MBridgeIds mbridgeIds, boolean support) {
                }
            });
            //设置开屏广告交互监听
            splashHandler.setSplashShowListener(new MBSplashShowListener() {
                @Override
                public void onShowSuccessed(MBridgeIds mbridgeIds) {
                    ///开屏展示成功
                    MediationApiLog.i("TTMediationSDK", "MintegralSplashLoader onShowSuccessed ");
                    if (mGMAd != null) {
                        mGMAd.call(1008, null, Void.class);
                    }
                }

                @Override
                public void onShowFailed(MBridgeIds mbridgeIds, String msg) {
                    //开屏展示失败
                    MediationApiLog.i("TTMediationSDK", "MintegralSplashLoader onShowFailed ");
                    if (mGMAd != null) {
                        MediationValueSetBuilder error = MediationValueSetBuilder.create();
                        // Show failure is sent as code 1017 with error code 0 and a fixed message
                        // in place of the handler's msg.
                        error.add(8014, 0);
                        error.add(8015, "广告展示失败");
                        mGMAd.call(1017, error.build(), Void.class);
                    }
                }

                @Override
                public void onAdTick(MBridgeIds mbridgeIds, long l) {
                    //开屏广告展示倒计时
                }

                @Override
                public void onAdClicked(MBridgeIds mbridgeIds) {
                    //开屏广告点击
                    MediationApiLog.i("TTMediationSDK", "MintegralSplashLoader onAdClicked ");
                    if (mGMAd != null) {
                        mGMAd.call(1009, null, Void.class);
                    }
                }

                @Override
                public void onDismiss(MBridgeIds mbridgeIds, int i) {
                    //开屏执行相关的关闭
                    MediationApiLog.i("TTMediationSDK", "MintegralSplashLoader onDismiss ");
                    if (mGMAd != null) {
                        mGMAd.call(1011, null, Void.class);
                    }
                }

                @Override
                public void onZoomOutPlayStart(MBridgeIds bridgeIds) {
                    // 缩小到悬浮窗开始
                }

                @Override
                public void onZoomOutPlayFinish(MBridgeIds bridgeIds) {
                    //缩小到悬浮窗结束
                }
            });
        }

        @Override
        public <T> T call(int method, ValueSet valueSet, Class<T> cl) {

            // Codes not handled below, and 6154, 6153 and 6161, return checkClassType(cl) with no
            // effect.
            if (method == 8147) {
                MediationApiLog.i("TTMediationSDK", "MintegralSplashLoader getReqId ");
                return (T) getReqId();
            }

            if (method == 6152) {
                MediationApiLog.i("TTMediationSDK", "MintegralSplashLoader showSplashAd ");
                // The container is read from key 20060; with none given the show request is
                // dropped.
                ViewGroup viewGroup = valueSet.objectValue(20060, ViewGroup.class);
                if (viewGroup != null) {
                    showSplashAd(viewGroup);
                }
                return MediationValueUtil.checkClassType(cl);
            }

            if (method == 6154 || method == 6153 || method == 6161) {
                return MediationValueUtil.checkClassType(cl);
            }

            if (method == 8109) {
                //销毁广告
                onDestroy();
                return MediationValueUtil.checkClassType(cl);
            }

            if (method == 8120) {
                return (T) Boolean.valueOf(hasDestroyed());
            }

            if (method == 8121) {
                return (T) isReadyStatus();
            }
            return MediationValueUtil.checkClassType(cl);
        }

        //销毁
        @Override
        public void onDestroy() {
            // Once the handler is null, load and show skip their work, getReqId returns an empty
            // string and isReadyStatus reports not ready.
            if (splashHandler != null) {
                splashHandler.onDestroy();
            }
            splashHandler = null;

        }

        /**
         * Returns an empty string, not null, once the handler is gone.
         */
        public String getReqId() {
            if (splashHandler != null) {
                return splashHandler.getRequestId();
            }
            return "";
        }

        //是否销毁
        @Override
        public boolean hasDestroyed() {

            if (splashHandler != null) {
                return false;
            }
            return true;
        }

        //是否准备好
        @Override
        public MediationConstant.AdIsReadyStatus isReadyStatus() {
            // In bid mode, readiness is checked against the same adm token that load passes to
            // preLoadByToken and show passes to the handler.
            String adm = MintegralSplashLoader.this.getAdm();
            if (!TextUtils.isEmpty(adm)) {
                if (splashHandler != null && splashHandler.isReady(adm)) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            } else {
                if (splashHandler != null && splashHandler.isReady()) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }

        }

        //加载广告
        @JProtect
        public void load() {
            // Does nothing if onDestroy already ran and cleared the handler.
            if (splashHandler != null) {
                String adm = MintegralSplashLoader.this.getAdm();
                if (!TextUtils.isEmpty(adm)) {
                    MediationApiLog.i("TTMediationSDK", "MintegralSplashLoader loadAdWithBid...loadAd start....");
                    //使用服务端返回的Token加载
                    splashHandler.preLoadByToken(adm);
                } else {
                    MediationApiLog.i("TTMediationSDK", "MintegralSplashLoader loadAdWithoutBid...loadAd start....");
                    //非bidding模式下的加载
                    splashHandler.preLoad();
                }
            }
        }

        //展示广告
        @JProtect
        public void showSplashAd(ViewGroup viewGroup) {
            if (viewGroup == null) {
                return;
            }
            if (splashHandler != null) {
                // Existing children are removed first, so the splash is the only content of the
                // container.
                viewGroup.removeAllViews();
                String adm = MintegralSplashLoader.this.getAdm();
                if (!TextUtils.isEmpty(adm)) {
                    splashHandler.show(viewGroup, adm);
                } else {
                    splashHandler.show(viewGroup);
                }
            }
        }

        /**
         * Reports no value set to the host by returning null.
         */
        @Override
        public ValueSet values() {
            return null;
        }
    }

}
