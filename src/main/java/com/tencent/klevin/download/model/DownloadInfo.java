/*
 * Immutable description of one download request, built through Builder starting from a URL.
 * Builder defaults are NORMAL priority, NORMAL type and Wi-Fi only. businessId, extra and fileSize
 * have no setters, so this builder leaves them null, null and 0. Repeated setExtMap calls merge
 * their entries rather than replace them.
 */
package com.tencent.klevin.download.model;

import java.util.HashMap;
import java.util.Map;

public class DownloadInfo {
    public final String url; // 下载地址
    public final String fileName; // 文件名＋后缀的全称，如 abc.apk
    public final String folderPath; // 保存文件所使用的路径
    public final String businessId; // 业务id
    public final Priority priority; // 任务的优先级，数字越小优先级越高
    public final String extra; // 自定义字段
    public final long fileSize; // 下载的文件的总大小（字节）
    public final DownloadType downloadType; // 下载的文件类型
    public final Map<String, String> extMap; // 扩展字段
    /**
     * Null unless setUniqueId is called.
     */
    public final String uniqueId;
    public final boolean allowAllNetwork; // 是否允许所有网络（否则只用 WIFI）
    public final String packageName; // apk的包名

    /**
     * Leaves out uniqueId and allowAllNetwork.
     */
    @Override
    public String toString() {
        return "DownloadInfo=["
                + "url=" + url
                + ", fileName=" + fileName
                + ", folderPath=" + folderPath
                + ", businessId=" + businessId
                + ", priority=" + priority
                + ", extra=" + extra
                + ", fileSize=" + fileSize
                + ", extMap=" + extMap
                + ", downloadType=" + downloadType
                + ", packageName=" + packageName
                + "]";
    }

    /**
     * Reachable only from Builder.build(). The extMap reference is stored as received, not copied.
     */
    private DownloadInfo(String url, String fileName, String folderPath, String businessId, Priority priority,
                         String extra, long fileSize, DownloadType type, boolean allowAllNetwork, Map<String, String> extMap,
                         String uniqueId, String packageName) {
        this.url = url;
        this.fileName = fileName;
        this.folderPath = folderPath;
        this.businessId = businessId;
        this.priority = priority;
        this.extra = extra;
        this.fileSize = fileSize;
        this.downloadType = type;
        this.extMap = extMap;
        this.uniqueId = uniqueId;
        this.allowAllNetwork = allowAllNetwork;
        this.packageName = packageName;
    }

    public static final class Builder {
        private String url; // 下载地址
        private String fileName; // 文件名＋后缀的全称，如 abc.apk
        private String folderPath; // 保存文件所使用的路径
        private String businessId; // 业务id
        private Priority priority = Priority.NORMAL; // 任务的优先级，数字越小优先级越高
        private String extra; // 自定义字段
        private long fileSize; // 下载的文件的总大小（字节）
        private Map<String, String> extMap; // 扩展字段
        private String packageName; // apk包名
        private DownloadType downloadType = DownloadType.NORMAL; // 下载的文件类型
        private boolean allowAllNetwork = false; // 是否允许所有网络（否则只用 WIFI）
        private String uniqueId;

        public Builder(String url) {
            this.url = url;
        }

        public Builder setAllowAllNetwork(boolean allowAllNetwork) {
            this.allowAllNetwork = allowAllNetwork;
            return this;
        }

        public Builder setFolderPath(String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        public Builder setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /**
         * The first call keeps the caller's map by reference. Each later call copies the current
         * map into a new HashMap and then adds the new entries, so the caller's first map is not
         * mutated. For example, {a=1} followed by {b=2, a=3} yields a new map {a=3, b=2}. A later
         * call must pass a non-null map, because putAll reads from it.
         */
        public Builder setExtMap(Map<String, String> extMap) {
            if (this.extMap == null) {
                this.extMap = extMap;
            } else {
                this.extMap = new HashMap<>(this.extMap);
                this.extMap.putAll(extMap);
            }
            return this;
        }

        public Builder setDownloadType(DownloadType downloadType) {
            this.downloadType = downloadType;
            return this;
        }

        /**
         * Uses the builder's current values, and the built info shares the builder's extMap
         * reference.
         */
        public DownloadInfo build() {
            return new DownloadInfo(url, fileName, folderPath, businessId, priority, extra, fileSize, downloadType, allowAllNetwork, extMap, uniqueId, packageName);
        }

    }
}
