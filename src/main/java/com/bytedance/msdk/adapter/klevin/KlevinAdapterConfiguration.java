/*
 * Initializes the Klevin SDK for the mediation layer and answers version queries about the adapter
 * and the SDK. realInitAdn moves to the main thread and then calls initKlevin with the app id from
 * the init config. initKlevin reports failure through notifyFail for a null context, an empty app
 * id or any thrown Throwable. On the SDK's success callback it sets the volatile initialized flag
 * before calling notifySuccess, and once that flag is set later calls return without notifying
 * anything.
 */
package com.bytedance.msdk.adapter.klevin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.MediationApiLog;
import com.bytedance.sdk.openadsdk.mediation.bridge.init.MediationInitImpl;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationInitConfig;
import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.listener.InitializationListener;

public class KlevinAdapterConfiguration extends MediationInitImpl {


    /**
     * Set only in the SDK success callback and read at the start of initKlevin; volatile so that a
     * write made on the callback's thread is seen by later checks.
     */
    private volatile boolean initialized = false;

    //初始化SDK
    private void initKlevin(Context context, String kAppId, MediationInitConfig mediationInitConfig) {
        try {
            if (context == null || TextUtils.isEmpty(kAppId)) {
                notifyFail(80000, "appId is empty");
                return;
            }
            // Returns with no notification only after an earlier init has succeeded. While an init
            // is still pending the flag is false, so a second call starts another init.
            if (initialized) {
                return;
            }
            MediationApiLog.i("TMe", "appId = " + kAppId);
            KlevinConfig config = new KlevinConfig.Builder().appId(kAppId).build();
            KlevinManager.init(context, config, new InitializationListener() {
                @Override
                public void onSuccess() {
                    initialized = true;
                    notifySuccess();
                }

                @Override
                public void onError(int code, String msg) {
                    notifyFail(code, msg);
                }
            });
        } catch (Throwable throwable) {
            notifyFail(80000, "klevin init fail");
        }
    }

    /**
     * 8101 returns the adapter version constant, and 8104 returns the SDK version, or "0.0" if
     * that lookup throws. 8105 returns the value held by mInitConfig, and any other id returns
     * null. The unchecked casts mean the caller's requested type must match the returned value.
     */
    @Override
    public <T> T callFunction(int funcId, ValueSet obj, Class<T> type) {
        // 适配器版本
        if (funcId == 8101) {
            return (T) BuildConfig.ADAPTER_VERSION;
        }
        if (funcId == 8104) {
            try {
                return (T) KlevinManager.getVersion();//sdk版本号
            } catch (Exception e) {
                return (T) "0.0";
            }
        }
        if (funcId == 8105) {
            return (T) mInitConfig.getGromoreVersion();
        }
        return null;
    }

    @Override
    public void realInitAdn(Context context, MediationInitConfig mediationInitConfig) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String kAppId = mediationInitConfig.getAppId();
                initKlevin(context, kAppId, mediationInitConfig);
            }
        };
        // If the current thread is the main looper's thread the init runs immediately; otherwise
        // it is posted to the main looper. Either way initKlevin runs on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
