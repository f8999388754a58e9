package com.tapsdk.tapad.model.entities;

/**
 * The app an ad promotes. apkSize is the file size in bytes, appSize the size as shown (e.g.
 * "45.6MB"), apkUrl where the file downloads from.
 */
public class AppInfo {

    public String packageName;
    public String appDescUrl;
    public String appPrivacyPolicy;
    public String appPermissionsLink;
    public String appVersion;
    public String appDeveloper;
    public long apkSize;
    public String appSize;
    public String apkUrl;
}
