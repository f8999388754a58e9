/*
 * Starts the Unity Ads SDK for the mediation layer and answers its version queries. realInitAdn
 * holds a class-level lock and passes the app id, used as the Unity game id, to initUnityAds.
 * initUnityAds reports the outcome through notifySuccess or notifyFail, either from the Unity
 * listener or from a thrown error. callFunction maps numeric request types to version strings.
 */
package com.bytedance.msdk.adapter.unity;

import android.content.Context;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.bridge.init.MediationInitImpl;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationInitConfig;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

/**
 * Unity 初始化管理
 * <p>
 * Initialization management class of Unity Ads
 */
public class UnityAdapterConfiguration extends MediationInitImpl {

    @Override
    public void realInitAdn(Context context, MediationInitConfig mediationInitConfig) {
        // Locking on the class object keeps two adapter instances that run at the same time from
        // both seeing the SDK as uninitialized and both starting it.
        synchronized (UnityAdapterConfiguration.class) {
            if (!UnityAds.isInitialized()) {
                initUnityAds(context, mediationInitConfig.getAppId(), mediationInitConfig);
            } else {
                // When the SDK is already initialized, this path returns without calling
                // notifySuccess or notifyFail.
                return;
            }
        }
    }

    private boolean initUnityAds(Context context, String gameId, MediationInitConfig mediationInitConfig) {
        // A missing context or game id returns false before the SDK is touched, and no
        // notification is sent.
        if (context == null || gameId == null) {
            return false;
        }

        try {
            // The application context keeps the SDK from holding the caller's Activity. The result
            // arrives later through the listener. If initialize throws, the failure is notified and
            // false is returned.
            UnityAds.initialize(context.getApplicationContext(), gameId, mInitConfig.isDebug(), new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    notifySuccess();
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                    notifyFail("unity init fail: " + message);
                }
            });
        } catch (Throwable throwable) {
            notifyFail("unity init fail: " + throwable.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public <T> T callFunction(int type, ValueSet obj, Class<T> valueType) {
        // 8101 returns this adapter's version and 8105 the version held by the init config. 8104
        // returns the Unity SDK version, or "0.0" if that lookup throws. Any other type returns
        // null.
        if (type == 8101) {
            return (T) BuildConfig.ADAPTER_VERSION;
        } else if (type == 8104) {
            try {
                return (T) UnityAds.getVersion();
            } catch (Exception e) {
                return (T)"0.0";
            }
        } else if (type == 8105) {
            return (T) mInitConfig.getGromoreVersion();
        }
        return null;
    }
}
