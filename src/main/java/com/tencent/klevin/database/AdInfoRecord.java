/*
 * Storage entity for an ad's app: package name, app name, image URL, download and install track
 * URL lists, and load time, plus the id that BaseEntity gets and sets. It holds values only. Every
 * field has a plain getter and setter except load time, which only the full constructor sets.
 */
package com.tencent.klevin.database;

import java.util.List;

import com.tencent.klevin.storage.db.BaseEntity;

public class AdInfoRecord implements BaseEntity {

    /**
     * Stays 0 until setId is called; neither constructor sets it.
     */
    private int id;
    private String packageName;
    private String appName;
    private String imageUrl;
    /**
     * Both lists are kept as given, not copied, so later changes by the caller show here.
     */
    private List<String> downloadTrackUrls;
    private List<String> installTrackUrls;
    private long loadTime;

    /**
     * Leaves every field null or 0; load time then stays 0, as it has no setter.
     */
    public AdInfoRecord() {

    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public List<String> getDownloadTrackUrls() {
        return downloadTrackUrls;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getInstallTrackUrls() {
        return installTrackUrls;
    }

    public String getPackageName() {
        return packageName;
    }

    public AdInfoRecord(String packageName, String appName, List<String> downloadTrackUrls,
                   List<String> installTrackUrls, String imageUrl, long loadTime) {
        this.packageName = packageName;
        this.appName = appName;
        this.downloadTrackUrls = downloadTrackUrls;
        this.installTrackUrls = installTrackUrls;
        this.imageUrl = imageUrl;
        this.loadTime = loadTime;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setDownloadTrackUrls(List<String> urls) {
        this.downloadTrackUrls = urls;
    }

    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setInstallTrackUrls(List<String> installTrackUrls) {
        this.installTrackUrls = installTrackUrls;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
