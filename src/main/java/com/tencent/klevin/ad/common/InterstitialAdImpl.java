/*
 * Public interstitial ad object that delegates validity, eCPM and bid reporting to a BaseAd and
 * starts a full-screen activity on show. show runs the shared preconditions, requires the creative
 * file on disk, picks the web or native activity from config, and passes the AdInfo as an intent
 * extra. The listener is handed over through the static pendingListener, exposed by
 * getPendingListener until clearPendingListener resets it; because that field is static, a later
 * show on any instance replaces it.
 */
package com.tencent.klevin.ad.common;

import android.content.Context;
import android.content.Intent;

import com.tencent.klevin.SdkManager;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.InterstitialAdActivity;
import com.tencent.klevin.ads.view.InterstitialWebAdActivity;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.ConfigStore;

/**
 * 插屏广告实现类
 */
public class InterstitialAdImpl extends InterstitialAd {
    private BaseAd adWrapper = null;
    private InterstitialAdListener listener = null;
    private static InterstitialAdListener pendingListener = null;

    public InterstitialAdImpl(InterstitialAdRequest request, AdInfo adInfo) {
        adWrapper = new BaseAd(request, adInfo);
    }

    public static InterstitialAdListener getPendingListener() {
        return pendingListener;
    }

    public static void clearPendingListener() {
        pendingListener = null;
    }

    @Override
    public String getCreativeId() {
        // Dereferences adInfo with no null check, unlike getECPM, so this requires the ad to have
        // been built with ad info.
        return adWrapper.adInfo.getCreativeId();
    }

    @Override
    public int getECPM() {
        return adWrapper.getECPM();
    }

    @Override
    public int getPromotedType() {
        return adWrapper.adInfo.getPromotedType();
    }

    @Override
    public String getRequestId() {
        return adWrapper.adInfo.getRequestId();
    }

    @Override
    public boolean isValid() {
        return adWrapper.checkValid();
    }

    @Override
    public void sendLossNotificationWithWinnerPrice(int price, int code, String adnId) {
        adWrapper.reportLossPrice(price, code, adnId);
    }

    @Override
    public void sendWinNotificationWithPrice(int price) {
        adWrapper.reportWinPrice(price);
    }

    @Override
    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        SdkManager manager = SdkManager.getInstance();
        final Context context = manager.getContext();
        // 预检查
        if (!adWrapper.checkPrecondition(context, listener)) {
            return;
        }
        // This check comes after the shared gates, so an expired or already shown ad is reported
        // as such even when its file is also missing.
        if (!adWrapper.adInfo.isCreativeFileExists()) {
            adWrapper.notifyError(listener, AdErrorCode.AD_FILE_NOT_EXIST.code,
                    AdErrorCode.AD_FILE_NOT_EXIST.message);
            return;
        }
        Intent intent = new Intent();
        ConfigStore configStore = ServiceRouter.getInstance().getService(ConfigStore.class);
        // The web activity is used only when the config service is registered and its
        // interstitial_web_enable flag is true; otherwise the native activity is used.
        if (configStore != null && configStore.getBoolean("interstitial_web_enable")) {
            intent.setClass(context, InterstitialWebAdActivity.class);
        } else {
            intent.setClass(context, InterstitialAdActivity.class);
        }
        // The context comes from SdkManager and need not be an Activity, and Android requires a
        // new-task flag to start an activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("adInfo", adWrapper.adInfo);
        // Assigned before startActivity, so the listener is already in place when the launched
        // activity runs.
        pendingListener = listener;
        context.startActivity(intent);
        KlevinLog.info("KLEVINSDK_interstitialAd", "showAD startActivity | template is: "
                + adWrapper.adInfo.getTemplate());
        // Show time and the present flag are recorded after the launch request, so a repeated show
        // on this object is then rejected as AD_IMP_REPEAT.
        adWrapper.adInfo.getAdStat().setShowTime(System.currentTimeMillis());
        adWrapper.markPresent();
    }
}
