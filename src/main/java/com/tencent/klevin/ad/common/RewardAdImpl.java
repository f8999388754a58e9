/*
 * Public rewarded-video ad object that delegates validity, eCPM and bid reporting to a BaseAd and
 * starts one of two activities on show. The template's type code decides the screen: 10005
 * (templates 301 and 302) opens the interactive activity, which also needs API level 22 or higher,
 * and every other template opens the reward activity. Reward duration, auto-mute and reward
 * trigger from the request travel as intent extras, while the listener is handed over through the
 * static pendingListener.
 */
package com.tencent.klevin.ad.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tencent.klevin.SdkManager;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.InteractiveActivity;
import com.tencent.klevin.ads.view.RewardAdActivity;
import com.tencent.klevin.base.log.KlevinLog;

/**
 * 激励视频广告
 */
public class RewardAdImpl extends RewardAd {
    private final BaseAd adWrapper;
    private RewardAdListener listener;
    /**
     * Kept with its RewardAdRequest type so show can read getRewardTime, isAutoMute and
     * getRewardTrigger.
     */
    private final RewardAdRequest request;
    private static RewardAdListener pendingListener;

    public RewardAdImpl(RewardAdRequest request, AdInfo adInfo) {
        adWrapper = new BaseAd(request, adInfo);
        this.request = request;
    }

    /**
     * 检测SDK版本，如果小于22直接回调错误码
     * @return true 可以展示广告
     */
    private boolean checkSdkVersion() {
        // API level 22 is Android 5.1, so older devices get ANDROID_LOW_SDK_ERROR; unlike
        // BaseAd.notifyError, this calls the listener directly on the current thread and does not
        // catch its exceptions.
        if (Build.VERSION.SDK_INT < 22) {
            if (listener != null) {
                listener.onAdError(AdErrorCode.ANDROID_LOW_SDK_ERROR.code,
                        AdErrorCode.ANDROID_LOW_SDK_ERROR.message);
            }
            return false;
        }
        return true;
    }

    public static RewardAdListener getPendingListener() {
        return pendingListener;
    }

    public static void clearPendingListener() {
        pendingListener = null;
    }

    @Override
    public String getCreativeId() {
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
    public void setListener(RewardAdListener listener) {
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
        //通过模板号，检查素材和机型的匹配性，不对应直接不开启广告
        Intent intent = new Intent();
        // Example: template 302 maps to 10005 and goes through the version check, while template
        // 102 maps to 10002 and opens RewardAdActivity; both resolve to REWARD_AD in
        // checkPrecondition.
        int typeCode = AdTemplateUtils.typeCodeOf(adWrapper.adInfo.getTemplate());
        if (typeCode == 10005) {
            if (!checkSdkVersion()) {
                return;
            }
            intent.setClass(context, InteractiveActivity.class); //互动广告：跳转到InteractiveActivity
        } else {
            intent.setClass(context, RewardAdActivity.class); //视频、图片广告：跳转到RewardAdActivity
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("adInfo", adWrapper.adInfo);
        intent.putExtra("adRewardDuration", request.getRewardTime());
        intent.putExtra("autoMute", request.isAutoMute());
        intent.putExtra("adRewardTrigger", request.getRewardTrigger());
        // Static, so the most recent show across all instances wins; it is assigned just before
        // the activity starts.
        pendingListener = listener;
        context.startActivity(intent);
        KlevinLog.info("KLEVINSDK_rewardAd", "showAD startActivity | template is: "
                + adWrapper.adInfo.getTemplate());
        // Unlike the interstitial path, no show time is stored here; only the present flag is set,
        // which blocks a second show.
        adWrapper.markPresent();
    }
}
