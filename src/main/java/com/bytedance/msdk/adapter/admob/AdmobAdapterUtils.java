/*
 * Static helpers shared by the AdMob loaders. One rebuilds a MediationViewBinder from a host
 * Bridge, one evaluates a readiness check on the Android main thread, and two apply mute and
 * volume to the process-wide MobileAds settings before video loads. The volume helpers change
 * global AdMob state, so they affect every AdMob ad in the app, not just the one being loaded.
 */
package com.bytedance.msdk.adapter.admob;

import android.os.Handler;
import android.os.Looper;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bytedance.sdk.openadsdk.mediation.ad.MApiIMediationViewBinderReversal;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class AdmobAdapterUtils {

    /**
     * 根据回调的Bridge构造MediationViewBinder
     */
    public static MediationViewBinder buildViewBinder(Bridge bridge) {
        // Reads each view id and the extras through the reversal wrapper and copies them into a
        // fresh builder; the media view id goes to mediaViewIdId.
        MApiIMediationViewBinderReversal api = new MApiIMediationViewBinderReversal(bridge);
        return new MediationViewBinder.Builder(api.getLayoutId())
                .callToActionId(api.getCallToActionId())
                .addExtras(api.getExtras())
                .descriptionTextId(api.getDecriptionTextId())
                .groupImage1Id(api.getGroupImage1Id())
                .groupImage2Id(api.getGroupImage2Id())
                .groupImage3Id(api.getGroupImage3Id())
                .iconImageId(api.getIconImageId())
                .mainImageId(api.getMainImageId())
                .mediaViewIdId(api.getMediaViewId())
                .logoLayoutId(api.getLogoLayoutId())
                .shakeViewContainerId(api.getShakeViewContainerId())
                .titleId(api.getTitleId())
                .sourceId(api.getSourceId())
                .build();
    }

    public static boolean isReadyInUIThread(Callable<Boolean> callable) {
        boolean ret = false;
       // On the main thread the callable runs directly, because posting it and then blocking in
       // get() would stall the thread that must run it until the timeout.
       if(Looper.getMainLooper() == Looper.myLooper()) {
            try {
                ret = callable.call();
            } catch (Throwable e) {
                ret = false;
            }
        } else {
           FutureTask<Boolean> booleanFutureTask = new FutureTask<Boolean>(callable);
           Handler handler = new Handler(Looper.getMainLooper());
           handler.post(booleanFutureTask);
           try {
               // Waits at most 500 ms; a timeout, an interruption or an exception thrown by the
               // callable all make the result false.
               ret = booleanFutureTask.get(500, TimeUnit.MILLISECONDS);
           } catch (Throwable e) {
               e.printStackTrace();
               ret = false;
           }
       }
        return ret;
    }


    /**
     * A null slot leaves the global settings untouched. Muted forces volume 0; otherwise a
     * non-positive volume becomes 1, e.g. volume 0.4 stays 0.4 and volume 0 becomes 1.
     */
    public static void setAdmobVideoOption(MediationAdSlotValueSet slotValueSet){
        if (slotValueSet != null) {
            MobileAds.setAppMuted(slotValueSet.isMuted());
            if (slotValueSet.isMuted()) {
                MobileAds.setAppVolume(0);
            } else {
                MobileAds.setAppVolume(slotValueSet.getVolume() > 0 ? slotValueSet.getVolume() : 1);
            }
        }
    }

    /**
     * Same rules as the slot overload with explicit values: muted gives volume 0, unmuted with
     * volume -1 or 0 gives 1, unmuted with 0.7 gives 0.7.
     */
    public static void setAdmobVideoOption(boolean isMuted , float volume){
        MobileAds.setAppMuted(isMuted);
        if (isMuted) {
            MobileAds.setAppVolume(0);
        } else {
            if(volume > 0){
                MobileAds.setAppVolume(volume);
            }else{
                MobileAds.setAppVolume(1);
            }
        }
    }
}
