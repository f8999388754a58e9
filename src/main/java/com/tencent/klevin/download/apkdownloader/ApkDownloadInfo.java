package com.tencent.klevin.download.apkdownloader;

import android.text.TextUtils;

import com.tencent.klevin.download.model.DownloadInfo;
import com.tencent.klevin.download.model.DownloadType;

/**
 * 一个广告应用的 APK 下载：地址、包名、应用名、文件名
 */
public class ApkDownloadInfo {
    private final String downloadUrl;
    private final String packageName;
    private final String appName;
    private final String fileName;

    private ApkDownloadInfo(Builder builder) {
        this.downloadUrl = builder.downloadUrl;
        this.packageName = builder.packageName;
        this.appName = builder.appName;
        this.fileName = builder.fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * 下载任务的唯一标识：包名，没有包名时为下载地址（DownloadService.getTask 按它查找）
     */
    String getUniqueId() {
        // TextUtils.isEmpty treats null and zero length alike, so both fall back to the URL, and a
        // null URL then gives a null id.
        return TextUtils.isEmpty(packageName) ? downloadUrl : packageName;
    }

    // 任务允许所有网络：点击时已经决定了现在下载
    DownloadInfo toDownloadInfo() {
        String name = fileName;
        if (TextUtils.isEmpty(name)) {
            // Without a file name, the package name plus .apk is used, e.g. com.example.app.apk;
            // with no package name the URL's hashCode is used instead, e.g. a hash of 12345 gives
            // 12345.apk, so this path needs a non-null URL.
            name = (TextUtils.isEmpty(packageName) ? String.valueOf(downloadUrl.hashCode()) : packageName) + ".apk";
        }
        // The unique id passed here is the same value getUniqueId returns, which is what lets
        // DownloadService look tasks up by package name or URL.
        return new DownloadInfo.Builder(downloadUrl)
                .setFileName(name)
                .setPackageName(packageName)
                .setUniqueId(getUniqueId())
                .setDownloadType(DownloadType.APK)
                .setAllowAllNetwork(true)
                .build();
    }

    /**
     * Fields left unset stay null, and build performs no validation.
     */
    public static final class Builder {
        private String downloadUrl;
        private String packageName;
        private String appName;
        private String fileName;

        public Builder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public ApkDownloadInfo build() {
            return new ApkDownloadInfo(this);
        }
    }
}
