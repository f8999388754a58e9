/*
 * Loads and shows a Unity full-screen video ad for the mediation layer. realLoader creates one
 * UnityFullVideo per request and starts a Unity load, using the loader's adn id as the placement.
 * A successful load reports success and then cache status. The show happens later, when the
 * mediation layer sends call 8113 with an Activity. Unity show callbacks are turned into numbered
 * event calls on mGMAd, each skipped when mGMAd is null.
 */
package com.bytedance.msdk.adapter.unity;

import android.app.Activity;
import android.content.Context;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.JProtect;
import com.bytedance.sdk.openadsdk.mediation.MediationApiLog;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationAdLoaderImpl;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationBaseAdBridge;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationValueSetBuilder;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationValueUtil;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class UnityFullVideoLoader extends MediationAdLoaderImpl {
    @Override
    public void realLoader(Context context, MediationAdSlotValueSet adSlotValueSet) {
        MediationApiLog.i("TTMediationSDK", "UnityFullVideoLoader realLoader adnId:" + getAdnId());
        new UnityFullVideo(adSlotValueSet, getGMBridge()).loadAd();
    }

    class UnityFullVideo extends MediationBaseAdBridge {
        private boolean destroyed = false;

        public UnityFullVideo(MediationAdSlotValueSet adSlotValueSet, Bridge bridge) {
            super(adSlotValueSet, bridge);
        }

        @JProtect
        void loadAd() {

            // Load results arrive asynchronously through this listener; loadAd itself returns at
            // once and reports nothing.
            UnityAds.load(UnityFullVideoLoader.this.getAdnId(), new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    MediationApiLog.i("TTMediationSDK", "UnityFullVideoLoader onUnityAdsAdLoaded ");
                    UnityFullVideoLoader.this.notifyAdSuccess(UnityFullVideo.this, mGMAd);
                    // Cache status is reported right after success with code 80002, because the
                    // Unity load listener has no separate cache event.
                    UnityFullVideoLoader.this.notifyAdCache(mGMAd, 80002, "没有cache回调");
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    MediationApiLog.i("TTMediationSDK", "UnityFullVideoLoader onUnityAdsFailedToLoad ");
                    // The failure text joins the placement and the Unity message. For placement
                    // "p1" and message "timeout" it reads " error_msg  s = p1 s1 = timeout".
                    UnityFullVideoLoader.this.notifyAdFailed(80001, " error_msg  s = " + placementId + " s1 = " + message);
                }
            });
        }

        @JProtect
        public void showAd(Activity activity) {
            UnityAds.show(activity, UnityFullVideoLoader.this.getAdnId(), new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
                    MediationApiLog.i("TTMediationSDK", "UnityFullVideoLoader onUnityAdsShowFailure ");
                    // A video player error is sent as event 1021 with no payload. Every other show
                    // error goes out as 1017, with a value set holding 0 under 8014 and, under
                    // 8015, text in the same format as the load failure.
                    if (unityAdsShowError == UnityAds.UnityAdsShowError.VIDEO_PLAYER_ERROR) {
                        if (mGMAd != null) {
                            mGMAd.call(1021, null, Void.class);
                        }
                    } else {
                        if (mGMAd != null) {
                            MediationValueSetBuilder builder = MediationValueSetBuilder.create();
                            builder.add(8014, 0);
                            builder.add(8015, " error_msg  s = " + placementId + " s1 = " + message);
                            mGMAd.call(1017, builder.build(), Void.class);
                        }
                    }
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    MediationApiLog.i("TTMediationSDK", "UnityFullVideoLoader onUnityAdsShowStart ");
                    if (mGMAd != null) {
                        // Show start maps to 1008 and a click to 1009, the same code the banner
                        // adapter uses for clicks.
                        mGMAd.call(1008, null, Void.class);
                    }
                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    MediationApiLog.i("TTMediationSDK", "UnityFullVideoLoader onUnityAdsShowClick ");
                    if (mGMAd != null) {
                        mGMAd.call(1009, null, Void.class);
                    }
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                    MediationApiLog.i("TTMediationSDK", "UnityFullVideoLoader onUnityAdsShowComplete ");
                    // Completed and skipped both end with 1014, preceded by 1026 for a completed
                    // view or 1037 for a skip. Any other completion state sends nothing.
                    if (unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                        if (mGMAd != null) {
                            mGMAd.call(1026, null, Void.class);
                            mGMAd.call(1014, null, Void.class);
                        }
                    } else if (unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.SKIPPED) {
                        if (mGMAd != null) {
                            mGMAd.call(1037, null, Void.class);
                            mGMAd.call(1014, null, Void.class);
                        }
                    }
                }
            });
        }

        @Override
        public void onDestroy() {
            // Destroying only sets the flag; no Unity resources are released here.
            destroyed = true;
        }

        @Override
        public boolean hasDestroyed() {
            return destroyed;
        }

        @Override
        public <T> T call(int method, ValueSet obj, Class<T> valueType) {
            // 8113 shows the ad using the Activity stored under key 20033 and does nothing when
            // none is given. 8109 destroys the ad, 8120 returns the destroyed flag and 8121 the
            // ready status. Every code except 8120 and 8121 returns the default from
            // checkClassType.
            if (method == 8113) {
                MediationApiLog.i("TTMediationSDK", "UnityFullVideoLoader showAd ");
                Activity activity = obj.objectValue(20033, Activity.class);
                if (activity != null) {
                    showAd(activity);
                }
            } else if (method == 8109) {
                onDestroy();
            } else if (method == 8120) {
                return (T) Boolean.valueOf(hasDestroyed());
            } else if (method == 8121) {
                return (T) isReadyStatus();
            }
            return MediationValueUtil.checkClassType(valueType);
        }

        @Override
        public ValueSet values() {
            return null;
        }
    }
}
