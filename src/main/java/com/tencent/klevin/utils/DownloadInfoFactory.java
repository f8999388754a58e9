package com.tencent.klevin.utils;

import com.tencent.klevin.ads.bean.AdICardInfo;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.download.apkdownloader.ApkDownloadInfo;

/**
 * Builds the APK download of an ad's app.
 */
public class DownloadInfoFactory {

    /**
     * The package URL is the landing page of a download ad (delivery type 3); other ads name none. The package
     * name is the ad's, the app name its card's title.
     */
    public static ApkDownloadInfo.Builder create(AdInfo adInfo) {
        AdICardInfo card = adInfo.getICardInfo();
        return new ApkDownloadInfo.Builder()
                .setDownloadUrl(adInfo.getDeliveryType() == 3 ? adInfo.getLandingPage() : "")
                .setPackageName(adInfo.getAppPackageName())
                .setAppName(card == null ? "" : card.getTitle());
    }
}
