/*
 * Loads a Klevin splash ad within the mediation layer's load timeout and places its view into a
 * container supplied at show time. realLoader parses the adn id, replaces the default timeout with
 * getLoadTimeOut() and builds a one-ad request. It hands that request to a new KlevinSplash
 * bridge, which stores the loaded ad and reports success or failure through the outer loader. On
 * 6152, call() passes a ViewGroup to showSplashAd, which needs the loader's context to be an
 * Activity. Interaction events go to mGMAd, and a show attempt that cannot proceed is reported as
 * an error event instead.
 */
package com.bytedance.msdk.adapter.klevin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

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
import com.tencent.klevin.ads.ad.SplashAd;
import com.tencent.klevin.ads.ad.SplashAdRequest;

public class KlevinSplashLoader extends MediationAdLoaderImpl {


    /**
     * Default value, overwritten in realLoader once the adn id parses; it is read only when the
     * request is built there.
     */
    private int timeOut = 3000;
    /**
     * Kept for showSplashAd, which needs an Activity; with a non-Activity context every show
     * attempt is reported as an error.
     */
    private Context context;

    @Override
    public void realLoader(Context context, MediationAdSlotValueSet adSlotValueSet) {
        MediationApiLog.i("TTMediationSDK", "KlevinSplashLoader realLoader adnId:" + getAdnId());
        this.context = context;
        long posId;
        try {
            // A non-numeric adn id fails with 80001 before the timeout is read or any bridge is
            // created.
            posId = Long.valueOf(getAdnId());
        } catch (Exception e) {
            notifyAdFailed(80001,
                    "代码位错误");
            return;
        }

        timeOut = getLoadTimeOut();

        SplashAdRequest.Builder builder = new SplashAdRequest.Builder();
        builder.setTimeOut(this.timeOut)
                .setAdCount(1)
                .setPosId(posId);

        new KlevinSplash(adSlotValueSet, getGMBridge()).loadSplashAd(builder);
    }

    class KlevinSplash extends MediationBaseAdBridge {
        private SplashAd splashAd;


        public KlevinSplash(MediationAdSlotValueSet adSlotValueSet, Bridge bridge) {
            super(adSlotValueSet, bridge);
        }

        /**
         * A null ad in onAdLoaded becomes an 80001 failure rather than a success. Otherwise the ad
         * is stored before notifyAdSuccess, so state queries made during that notification see it.
         * The timeout callback only logs and reports nothing.
         */
        @JProtect
        void loadSplashAd(SplashAdRequest.Builder builder) {
            SplashAd.load(builder.build(), new SplashAd.SplashAdLoadListener() {
                @Override
                public void onAdLoadError(int err, String msg) {
                    KlevinSplashLoader.this.notifyAdFailed(err, msg);
                }

                @Override
                public void onAdLoaded(SplashAd ad) {
                    MediationApiLog.i("TTMediationSDK", "KlevinSplashLoader onAdLoaded ");
                    if (ad == null) {
                        KlevinSplashLoader.this.notifyAdFailed(80001, "splashAd is null");
                        return;
                    }
                    splashAd = ad;
                    KlevinSplashLoader.this.notifyAdSuccess(KlevinSplash.this, mGMAd);
                }

                @Override
                public void onTimeOut() {
                    MediationApiLog.i("TTMediationSDK", "KlevinSplashLoader onTimeOut ");

                }

            });

        }


        /**
         * 6152 shows into the ViewGroup under key 20060 when present. Types 6154, 6153 and 6161
         * skip the destroy and state branches and go straight to checkClassType. Otherwise 8109
         * destroys, and 8120 and 8121 return destroyed and ready state. Every other path returns
         * checkClassType(tClass).
         */
        @Override
        public <T> T call(int type, ValueSet obj, Class<T> tClass) {
            if (type == 6152) {
                MediationApiLog.i("TTMediationSDK", "KlevinSplashLoader showSplashAd");
                ViewGroup container = obj.objectValue(20060, ViewGroup.class);
                if (container != null) {
                    showSplashAd(container);
                }
            } else if (type != 6154
                    && type != 6153
                    && type != 6161) {
                if (type == 8109) {
                    onDestroy();
                } else if (type == 8120) {
                    return (T) Boolean.valueOf(hasDestroyed());
                } else if (type == 8121) {
                    return (T) isReadyStatus();
                }
            }
            return MediationValueUtil.checkClassType(tClass);
        }

        /**
         * True before loading, after a load that delivered a null ad, and after onDestroy.
         */
        @Override
        public boolean hasDestroyed() {
            return splashAd == null;
        }

        @Override
        public MediationConstant.AdIsReadyStatus isReadyStatus() {
            if (splashAd != null && splashAd.isValid()) {
                return MediationConstant.AdIsReadyStatus.AD_IS_READY;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        }

        /**
         * Only clears the reference, which makes hasDestroyed true and sends later show attempts
         * down the error branch.
         */
        @Override
        public void onDestroy() {
            splashAd = null;
        }

        /**
         * All four checks must pass: a container, a stored ad, the SDK's validity check on it, and
         * an Activity context for registerAdInteractionListener. If any check fails and mGMAd is
         * set, it receives 1017 with code 0 and a fixed message under keys 8014 and 8015, the same
         * shape the SDK error callback uses.
         */
        @JProtect
        public void showSplashAd(ViewGroup container) {
            if (container != null && splashAd != null && splashAd.isValid() && KlevinSplashLoader.this.context instanceof Activity) {
                splashAd.registerAdInteractionListener(((Activity) KlevinSplashLoader.this.context), new SplashAd.SplashAdListener() {
                    @Override
                    public void onAdShow() {
                        MediationApiLog.i("TTMediationSDK", "KlevinSplashLoader onAdShow ");
                        if (mGMAd != null) {
                            mGMAd.call(1008, null, Void.class);
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        MediationApiLog.i("TTMediationSDK", "KlevinSplashLoader onAdClosed ");
                        if (mGMAd != null) {
                            mGMAd.call(1011, null, Void.class);
                        }
                    }

                    @Override
                    public void onAdError(int err, String msg) {
                        // Passes the SDK's own code and message through under 8014 and 8015.
                        MediationApiLog.i("TTMediationSDK", "KlevinSplashLoader onAdError  i:" + err + "  s:" + msg);
                        if (mGMAd != null) {
                            MediationValueSetBuilder builder = MediationValueSetBuilder.create();
                            builder.add(8014, err);
                            builder.add(8015, msg);

                            mGMAd.call(1017, builder.build(), Void.class);
                        }

                    }

                    @Override
                    public void onAdClick() {
                        MediationApiLog.i("TTMediationSDK", "KlevinSplashLoader onAdClick ");
                        if (mGMAd != null) {
                            mGMAd.call(1009, null, Void.class);
                        }
                    }

                    @Override
                    public void onAdDetailClosed(int state) {
                    }

                    @Override
                    public void onAdSkip() {
                        MediationApiLog.i("TTMediationSDK", "KlevinSplashLoader onAdSkip ");
                        if (mGMAd != null) {
                            mGMAd.call(1019, null, Void.class);
                        }
                    }
                });
                View view = splashAd.getSplashView();
                if (view != null) {
                    // A view that still has a parent cannot be added to another ViewGroup (addView
                    // would throw IllegalStateException), so it is detached first.
                    ViewParent parent = view.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(view);
                    }
                    // Makes the view fill the container; removeAllViews then leaves it as the
                    // container's only child.
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    container.removeAllViews();
                    container.addView(view);
                }
            } else {
                if (mGMAd != null) {
                    MediationValueSetBuilder builder = MediationValueSetBuilder.create();
                    builder.add(8014, 0);
                    builder.add(8015, "广告对象无效");

                    mGMAd.call(1017, builder.build(), Void.class);
                }
            }
        }

        @Override
        public ValueSet values() {
            return null;
        }
    }
}
