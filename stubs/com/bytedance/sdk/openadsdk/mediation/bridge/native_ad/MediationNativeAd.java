/*
 * Stand-in for the mediation host's native ad base class (the host is not served). Its notify* calls
 * reach the host through the loader that made the ad; mGMAd is the host's handle of the ad.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.native_ad;

import android.view.View;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationAdLoaderImpl;

public abstract class MediationNativeAd implements Bridge {

    protected final Bridge mGMAd = new Bridge() {
        @Override
        public <T> T call(int id, ValueSet values, Class<T> type) {
            return MediationNativeAd.this.call(id, values, type);
        }

        @Override
        public ValueSet values() {
            return MediationNativeAd.this.values();
        }
    };
    private final MediationAdLoaderImpl loader;
    private ValueSet nativeValues;

    public MediationNativeAd(MediationAdLoaderImpl loader, Bridge gmBridge) {
        this.loader = loader;
    }

    @Override
    public ValueSet values() {
        return nativeValues;
    }

    public int getImageMode() {
        Integer mode = nativeValues == null ? null : nativeValues.objectValue(8060, Integer.class);
        return mode == null ? 0 : mode;
    }

    public boolean isServerBidding() {
        return loader.isServerBidding();
    }

    public String getAdm() {
        return loader.getAdm();
    }

    public void notifyNativeValue(ValueSet values) {
        nativeValues = values;
        loader.report("notifyNativeValue", values);
    }

    public void notifyOnShowAd() {
        loader.report("notifyOnShowAd");
    }

    public void notifyOnClickAd() {
        loader.report("notifyOnClickAd");
    }

    public void notifyOnVideoStart() {
        loader.report("notifyOnVideoStart");
    }

    public void notifyOnVideoPause() {
        loader.report("notifyOnVideoPause");
    }

    public void notifyOnVideoComplete() {
        loader.report("notifyOnVideoComplete");
    }

    public void notifyDislikeSelect(int position, String value) {
        loader.report("notifyDislikeSelect", position, value);
    }

    public void notifyRenderSuccess(float width, float height) {
        loader.report("notifyRenderSuccess", width, height);
    }

    public void notifyRenderFail(View view, int code, String msg) {
        loader.report("notifyRenderFail", code, msg);
    }

    public void notifyOnDownloadStarted() {
        loader.report("notifyOnDownloadStarted");
    }

    public void notifyOnDownloadFinished(long total, String fileName, String appName) {
        loader.report("notifyOnDownloadFinished", total, fileName, appName);
    }

    public void notifyOnProgressUpdate(long total, long current, int progress, int status) {
        loader.report("notifyOnProgressUpdate", total, current, progress, status);
    }
}
