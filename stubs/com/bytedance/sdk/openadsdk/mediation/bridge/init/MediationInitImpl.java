/*
 * Stand-in for the mediation host's init base class (the host is not served). The host creates the
 * init class by name, hands it the config and its listener with setHost, then calls realInitAdn.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.init;

import android.content.Context;

import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationHostListener;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationInitConfig;

public abstract class MediationInitImpl {

    protected MediationInitConfig mInitConfig;
    private MediationHostListener hostListener;

    public void setHost(MediationInitConfig initConfig, MediationHostListener hostListener) {
        this.mInitConfig = initConfig;
        this.hostListener = hostListener;
    }

    public abstract void realInitAdn(Context context, MediationInitConfig initConfig);

    public <T> T callFunction(int id, ValueSet values, Class<T> type) {
        return null;
    }

    protected void notifySuccess() {
        report("notifySuccess");
    }

    protected void notifyFail(String msg) {
        report("notifyFail", msg);
    }

    protected void notifyFail(int code, String msg) {
        report("notifyFail", code, msg);
    }

    private void report(String name, Object... args) {
        if (hostListener != null) {
            hostListener.onEvent(name, args);
        }
    }
}
