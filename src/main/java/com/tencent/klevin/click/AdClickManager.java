/*
 * Turns an ad click into one of three outcomes, tried in order: open the ad's deep link, open the
 * landing page when the delivery type is 2, or start an APK download. Each path records event 11
 * on the ad info with a jump result ("1" on the success path, "2" on the failure path) and a
 * delivery type of "1", "2" or "3". Only the first two paths report through ClickCallback. The
 * download runs on a background executor after checking whether the download service already holds
 * a task for the same package or URL. A separate pair of methods decides whether a download may
 * start at once, from user consent, the current network and a config switch.
 */
package com.tencent.klevin.click;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkManager;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.view.LandingPageActivity;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.ConfigStore;
import com.tencent.klevin.download.apkdownloader.ApkDownloadInfo;
import com.tencent.klevin.download.apkdownloader.DownloadService;
import com.tencent.klevin.download.apkdownloader.DownloadTask;
import com.tencent.klevin.utils.BackgroundExecutor;
import com.tencent.klevin.utils.DownloadInfoFactory;
import com.tencent.klevin.utils.HttpUtils;
import com.tencent.klevin.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager for handling ad click logic.
 */
public class AdClickManager {

    /**
     * Callback for click handling results.
     */
    public interface ClickCallback {
        /**
         * Called after the deep link is opened.
         */
        void onDeepLinkOpened();
        /**
         * Called after LandingPageActivity was started for a delivery type 2 ad; not called when
         * the click falls through to the download.
         */
        void onLandingPageOpened();
    }

    /**
     * Handles ad click.
     *
     * @param adInfo       Ad info.
     * @param downloadInfo Apk download info, built from the ad info when null.
     * @param callback     Click callback.
     */
    public static void onAdClick(AdInfo adInfo, ApkDownloadInfo downloadInfo, ClickCallback callback) {
        // A null ad info ends the click with only a log line, and the callback gets no call.
        if (adInfo == null) {
            KlevinLog.error("KLEVINSDK_adClickManager", "adclick adinfo is null");
            return;
        }

        Context context = SdkManager.getInstance().getContext();
        // The deep link is tried first for every delivery type; the click falls back only when the
        // link is absent, invalid or fails to start.
        if (DeepLinkHandler.tryOpenDeepLink(context, adInfo)) {
            if (callback != null) {
                callback.onDeepLinkOpened();
            }
        } else {
            int deliveryType = adInfo.getDeliveryType();
            KlevinLog.info("KLEVINSDK_adClickManager", "deliveryType : " + deliveryType);
            // The && short-circuits, so the landing page is tried only for delivery type 2; if
            // that ad has no landing page URL or starting the activity throws, the click falls
            // through to the APK download.
            if (deliveryType == 2 && openLandingPage(context, adInfo)) { //落地页
                if (callback != null) {
                    callback.onLandingPageOpened();
                }
            } else {
                // Reached for any type other than 2, and for type 2 when the landing page could
                // not open; neither callback method is called on this path.
                startApkDownload(downloadInfo, adInfo);
            }
        }
    }

    /**
     * 开始下载apk
     */
    public static void startApkDownload(ApkDownloadInfo downloadInfo, final AdInfo adInfo) {
        // When no download info is passed, one is built from the ad info, so callers may pass
        // null.
        ApkDownloadInfo info = downloadInfo;
        if (info == null) {
            info = DownloadInfoFactory.create(adInfo).build();
        }
        // An empty download URL means nothing can be downloaded; the else branch then records jump
        // result "2" instead of starting a task.
        if (!TextUtils.isEmpty(info.getDownloadUrl())) {
            // 点击成功jump_result:1
            Map<String, Object> jumpMap = new HashMap<>(2);
            jumpMap.put("__JUMP_RESULT__", "1");
            jumpMap.put("__DELIVERY_TYPE__", "3");
            adInfo.trackingEvent(11, jumpMap);
            DownloadService downloadService =
                    ServiceRouter.getInstance().getService(DownloadService.class);
            // If the router has no download service, the click has already been recorded as jump
            // result "1", but no download starts and nothing else is reported.
            if (downloadService != null) {
                final ApkDownloadInfo taskInfo = info;
                // 检查新任务是否已经在下载
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpUtils.setAdInfo(adInfo);
                            HttpUtils.resetAdInfo();
                            // The lookup key is the package name when present, else the download
                            // URL; e.g. an ad with no package name and URL u is looked up by u.
                            String pkgOrUrl = TextUtils.isEmpty(taskInfo.getPackageName()) ?
                                    taskInfo.getDownloadUrl() : taskInfo.getPackageName();
                            DownloadTask task = downloadService.getTask(pkgOrUrl);
                            Map<String, Object> dataMap;
                            // An existing task means a repeat click: a "start_exist" event is
                            // sent, and a second "start_done" event follows when that task is
                            // finished. startDownload is still called below in either case.
                            if (task != null) {      // 任务已经在下载,回调已在下载重复点击
                                dataMap = new HashMap<>(2);
                                dataMap.put("{DOWNLOAD_EVENT_TYPE}", "ad_apk_download_start_exist");
                                adInfo.trackingEvent(3, dataMap);
                                if (task.isFinished()) {    // 任务已经完成
                                    dataMap.put("{DOWNLOAD_EVENT_TYPE}", "ad_apk_download_start_done");
                                    adInfo.trackingEvent(3, dataMap);
                                }
                            }
                            downloadService.startDownload(taskInfo);
                        } catch (Throwable e) {
                            KlevinManager.reportException(e);
                        }
                    }
                });
            }
        } else {
            Map<String, Object> jumpMap = new HashMap<>(2);
            jumpMap.put("__JUMP_RESULT__", "2");
            jumpMap.put("__DELIVERY_TYPE__", "3");
            adInfo.trackingEvent(11, jumpMap);
        }
    }

    /**
     * Returns true only when the URL is non-empty and startActivity did not throw; an empty URL
     * returns false without any tracking event.
     */
    private static boolean openLandingPage(Context context, AdInfo adInfo) {
        String landingPage = adInfo.getLandingPage();
        if (!TextUtils.isEmpty(landingPage)) {
            KlevinLog.info("KLEVINSDK_adClickManager", "landingPage url :" + landingPage);
            try {
                Intent intent = new Intent(context, LandingPageActivity.class);
                intent.putExtra("adInfo", adInfo);
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);

                // 点击成功jump_result:1
                Map<String, Object> jumpMap = new HashMap<>(2);
                jumpMap.put("__JUMP_RESULT__", "1");
                jumpMap.put("__DELIVERY_TYPE__", "2");
                adInfo.trackingEvent(11, jumpMap);
                return true;
            } catch (Exception e) {
                Map<String, Object> jumpMap = new HashMap<>(2);
                jumpMap.put("__JUMP_RESULT__", "2");
                jumpMap.put("__DELIVERY_TYPE__", "2");
                adInfo.trackingEvent(11, jumpMap);
                KlevinLog.error("KLEVINSDK_adClickManager", e.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * Both conditions must hold: the user agreed to direct download, and either the current
     * network or the config allows it.
     */
    public static boolean shouldDownloadNow(boolean hasAgreedOnDirectDownload,
            long lastAdDownloadDialogCheckTime) {
        return hasAgreedOnDirectDownload &&
                isDownloadAllowed(lastAdDownloadDialogCheckTime);
    }

    /**
     * The network check runs first; the config store is consulted only when the network is not
     * allowed, and a missing store counts as not allowed.
     */
    private static boolean isDownloadAllowed(long lastAdDownloadDialogCheckTime) {
        ConfigStore configStore = ServiceRouter.getInstance().getService(ConfigStore.class);
        return isNetworkAllowed() || (configStore != null &&
                configStore.isTemplateFeatureEnabled("ad_download_diog", lastAdDownloadDialogCheckTime));
    }

    // True when the current network is among the configured direct download network types.
    private static boolean isNetworkAllowed() {
        // Worked example: a configured mask of 20 (16 + 4) with the device on 4G gives 20 & 4 = 4,
        // which is non-zero, so the download is allowed; on 3G, 20 & 2 = 0, so it is not. No
        // config means not allowed.
        if (SdkManager.getInstance().getConfig() != null) {
            return (SdkManager.getInstance().getConfig().getDirectDownloadNetworkType() &
                    getNetworkTypeCode(SdkManager.getInstance().getContext())) != 0;
        }
        return false;
    }

    // Maps the current network to its bit flag, -1 when unknown or not connected.
    private static int getNetworkTypeCode(Context context) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            return -1;
        }
        String networkType = NetworkUtils.getNetworkType(context);
        int networkTypeCode;
        // Each known type maps to its own bit (2G 1, 3G 2, 4G 4, 5G 8, wifi 16), so a config mask
        // can combine any of them. Matching is case-sensitive on the strings NetworkUtils returns.
        switch (networkType) {
            case "wifi":
                networkTypeCode = 16;
                break;
            case "2G":
                networkTypeCode = 1;
                break;
            case "3G":
                networkTypeCode = 2;
                break;
            case "4G":
                networkTypeCode = 4;
                break;
            case "5G":
                networkTypeCode = 8;
                break;
            default:
                networkTypeCode = -1;
        }
        return networkTypeCode;
    }
}
