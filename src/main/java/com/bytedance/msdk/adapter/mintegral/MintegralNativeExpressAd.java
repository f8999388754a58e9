/*
 * Loads one Mintegral template native ad per instance through an advanced handler that the
 * constructor configures with size, mute state and listener. load starts either a token request or
 * a plain request. Load callbacks share the loader's counter and list in the same way as the
 * self-rendered variant, so the last sibling to call back finishes the load. call then serves
 * render, view, readiness and lifecycle requests from the mediation layer, and destroy releases
 * the handler on the main thread.
 */
package com.bytedance.msdk.adapter.mintegral;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationValueSetBuilder;
import com.bytedance.sdk.openadsdk.mediation.bridge.native_ad.MediationNativeAd;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationValueUtil;
import com.mbridge.msdk.out.MBMultiStateEnum;
import com.mbridge.msdk.out.MBNativeAdvancedHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.NativeAdvancedAdListener;

public class MintegralNativeExpressAd extends MediationNativeAd {

    private Activity activity;
    private MintegralNativeLoader loader;

    /**
     * Created once in the constructor, then used for loading, rendering, pause and resume, and
     * release.
     */
    private MBNativeAdvancedHandler advancedHandler;
    /**
     * The size given to the handler, which is also reported back on render success.
     */
    private int adWidth;
    private int adHeight;

    private  int expectedCallbackCount;
    private volatile boolean destroyed = false;
    public MintegralNativeExpressAd(Activity context, MediationAdSlotValueSet slotValueSet, MintegralNativeLoader loader, Bridge gmBridge) {
        super(loader, gmBridge);
        this.loader = loader;
        this.activity = context;

        // Reported at construction, before any load; the self-rendered variant sets this key to
        // false.
        MediationValueSetBuilder builder = MediationValueSetBuilder.create();
        builder.add(8033, true);
        notifyNativeValue(builder.build());


        advancedHandler = new MBNativeAdvancedHandler(context, "",slotValueSet.getADNId());
        //设置关闭按钮状态，必填参数
        advancedHandler.setCloseButtonState(MBMultiStateEnum.positive);
        adWidth = slotValueSet.getWidth();
        adHeight = slotValueSet.getHeight();
        // A missing height is derived from the width at a 32:25 ratio and truncated: width 640
        // gives 500, and width 100 gives 78.
        if (adHeight <= 0) {
            adHeight = (int) (adWidth * 25f / 32);
        }
        //设置宽高
        advancedHandler.setNativeViewSize(adWidth, adHeight);
        // Maps the slot's mute flag to the handler's state: 1 when muted, 2 otherwise.
        advancedHandler.setPlayMuteState(slotValueSet.isMuted() ? 1 : 2);//video ad 专用，是否禁音
        advancedHandler.setAdListener(new NativeAdvancedAdListener() {

            @Override
            public void closeFullScreen(MBridgeIds ids) {

            }

            @Override
            public void onClick(MBridgeIds ids) {
                notifyOnClickAd();
            }

            @Override
            public void onClose(MBridgeIds ids) {
                // Closing the ad is reported to the mediation layer as a dislike selection.
                notifyDislikeSelect(0, "mintegral express ad close");
            }

            @Override
            public void onLeaveApp(MBridgeIds ids) {

            }

            @Override
            public void onLoadFailed(MBridgeIds ids, String errorMsg) {
                // Counted once before the comparison; as the last callback it publishes the ads
                // the siblings collected, or fails with errorMsg if none loaded.
                loader.getCallbackCount().incrementAndGet();
                if (loader.getCallbackCount().get() == expectedCallbackCount) {
                    loader.notifyLastCallback(errorMsg);
                }
            }

            @Override
            public void onLoadSuccessed(MBridgeIds ids) {
                loader.getCallbackCount().incrementAndGet();
                // Adds itself before the check so the finishing instance's own ad is included.
                loader.getAdList().add(mGMAd);
                if (loader.getCallbackCount().get() == expectedCallbackCount) {
                    loader.notifyAdSuccess(loader.getAdList());
                }
            }

            @Override
            public void onLogImpression(MBridgeIds ids) {
                notifyOnShowAd();
            }

            @Override
            public void showFullScreen(MBridgeIds ids) {

            }
        });

    }


    private void loadNormalAd () {
        if (advancedHandler != null) {
            advancedHandler.load();
        }
    }

    private void loadBidAd(String bidToken) {
        if (advancedHandler != null) {
            advancedHandler.loadByToken(bidToken);
        }
    }


    /**
     * Called once per instance with the sibling count; it sets expectedCallbackCount before the
     * request starts.
     */
    public void load(int count) {
        expectedCallbackCount = count;
        if (isServerBidding()) {//bidding
            loadBidAd(getAdm());

        } else {//非bidding
            loadNormalAd();
        }
    }

    @Override
    public <T> T call(int method, ValueSet valueSet, Class<T> cls) {
        if (method == 8147) {
            if (advancedHandler != null) {
                return (T) advancedHandler.getRequestId();
            } else {
                return (T) "";
            }
        } else if (method == 8121) {
            return (T) isReadyStatus();
        } else if (method == 6083) {
            // Rendering fails with 80003 when the handler has no ad view yet; otherwise the
            // handler is resumed and success is reported with the configured width and height, not
            // a measured size.
            if (advancedHandler == null || advancedHandler.getAdViewGroup() == null) {
                notifyRenderFail(null, 80003, "渲染失败");
                return MediationValueUtil.checkClassType(cls);
            }
            if (advancedHandler != null) {
                advancedHandler.onResume();
                notifyRenderSuccess(adWidth, adHeight);
            } else {
                notifyRenderFail(null, 80003, "渲染失败");
            }
        } else if (method == 8135) {
            return (T) (Boolean) true;
        } else if (method == 6081) {
            if (advancedHandler != null) {
                // Without a handler this falls through to checkClassType(cls).
                return (T) advancedHandler.getAdViewGroup();
            }
        } else if (method == 8148) {
            if (advancedHandler != null) {
                advancedHandler.onResume();
            }
        } else if (method == 8149) {
            if (advancedHandler != null) {
                advancedHandler.onPause();
            }
        } else if (method == 8109) {
            // The flag is visible at once through 8120; the handler release itself runs later on
            // the main looper.
            destroyed = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (advancedHandler != null) {
                        advancedHandler.release();
                    }
                }
            });
        } else if (method == 8120) {
            return (T) (Boolean) destroyed;
        }

        return MediationValueUtil.checkClassType(cls);
    }

    /**
     * With an adm token present, readiness is checked for that token, otherwise for the plain
     * load; a null handler counts as not ready.
     */
    public MediationConstant.AdIsReadyStatus isReadyStatus() {
        if (!TextUtils.isEmpty(getAdm())) {
            if (advancedHandler != null && advancedHandler.isReady(getAdm())) {
                return MediationConstant.AdIsReadyStatus.AD_IS_READY;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        } else {
            if (advancedHandler != null && advancedHandler.isReady()) {
                return MediationConstant.AdIsReadyStatus.AD_IS_READY;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        }
    }
}
