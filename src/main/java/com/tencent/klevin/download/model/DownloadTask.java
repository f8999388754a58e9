/*
 * Immutable snapshot of one download task: its identity, location, progress, status, pause reason
 * and error. It is built through Builder, which copies each value as given except the file name,
 * which falls back to the URL when empty. getFilePath joins folder and file name, and isFileExists
 * checks that joined path on disk.
 */
package com.tencent.klevin.download.model;

import android.text.TextUtils;

import java.io.File;
import java.util.Map;

public class DownloadTask {
    public final int taskId; // 任务id
    public final String url; // 下载的地址
    public final String uniqueId; // 任务的唯一标识（DownloadInfo.uniqueId 或 url）
    public final String fileName; // 文件名＋后缀的全称，如 abc.apk
    public final String folderPath; // 保存文件所使用的路径
    public final String businessId; // 业务id
    public final Priority priority; // 任务的优先级
    public final String category; // 自定义字段
    public final long modifiedTime;
    public final int progress; // 下载进度（百分比）
    public final long fileSize; // 待下载文件的总大小（字节）
    public final Map<String, String> extMap; // 扩展字段
    public final DownloadType downloadType; // 下载的文件类型

    // 已经下载完的字节数
    public final long downloadedBytes;
    // 暂停原因
    public final PauseReason pauseReason;
    // 任务状态
    public final DownloadStatus status;
    public final String packageName; // apk的包名
    public final boolean allowAllNetwork;
    // 下载任务错误信息
    public final DownloadError error;

    // 文件路径
    public String getFilePath() {
        // A null or empty folder yields "", and isFileExists then tests new File(""), which
        // reports false.
        if (TextUtils.isEmpty(folderPath)) {
            return "";
        }
        // Plain concatenation with no normalization: folder "/data/dl" and name "abc.apk" give
        // "/data/dl/abc.apk". A folder ending in "/" produces a double slash.
        return folderPath + "/" + fileName;
    }

    // 判断文件是否存在
    public boolean isFileExists() {
        return new File(getFilePath()).exists();
    }

    /**
     * Private, so instances come only from Builder.build(). Scalar fields are copied, but extMap
     * is the same map object the builder holds.
     */
    private DownloadTask(Builder builder) {
        this.taskId = builder.taskId;
        this.url = builder.url;
        this.uniqueId = builder.uniqueId;
        this.fileName = builder.fileName;
        this.folderPath = builder.folderPath;
        this.businessId = builder.businessId;
        this.priority = builder.priority;
        this.category = builder.category;
        this.modifiedTime = builder.modifiedTime;
        this.progress = builder.progress;
        this.fileSize = builder.fileSize;
        this.extMap = builder.extMap;
        this.downloadType = builder.downloadType;
        this.downloadedBytes = builder.downloadedBytes;
        this.pauseReason = builder.pauseReason;
        this.status = builder.status;
        this.packageName = builder.packageName;
        this.allowAllNetwork = builder.allowAllNetwork;
        this.error = builder.error;
    }

    /**
     * No-arg builder. Any field left unset stays at its Java default: 0, false or null. That
     * includes priority, downloadType and status, which are null unless set.
     */
    public static final class Builder {
        private int taskId;
        private String url;
        private String uniqueId;
        private String fileName;
        private String folderPath;
        private String businessId;
        private Priority priority;
        private String category;
        private long modifiedTime;
        private int progress;
        private long fileSize;
        private Map<String, String> extMap;
        private DownloadType downloadType;
        private long downloadedBytes;
        private PauseReason pauseReason;
        private DownloadStatus status;
        private String packageName;
        private boolean allowAllNetwork;
        private DownloadError error;

        public Builder setTaskId(int taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder setAllowAllNetwork(boolean allowAllNetwork) {
            this.allowAllNetwork = allowAllNetwork;
            return this;
        }

        public Builder setFolderPath(String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        public Builder setBusinessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setFileName(String fileName) {
            // Reads this.url at call time, so call setUrl first. Otherwise an empty name falls
            // back to null instead of the URL. With a URL already set, an empty name becomes the
            // whole URL string, not just its last segment.
            this.fileName = TextUtils.isEmpty(fileName) ? this.url : fileName;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder setModifiedTime(long modifiedTime) {
            this.modifiedTime = modifiedTime;
            return this;
        }

        public Builder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        /**
         * Fills the downloadedBytes field despite the setter's name.
         */
        public Builder setDownloadedSize(long downloadedBytes) {
            this.downloadedBytes = downloadedBytes;
            return this;
        }

        public Builder setFileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder setDownloadType(DownloadType downloadType) {
            this.downloadType = downloadType;
            return this;
        }

        public Builder setExtMap(Map<String, String> extMap) {
            this.extMap = extMap;
            return this;
        }

        public Builder setPauseReason(PauseReason pauseReason) {
            this.pauseReason = pauseReason;
            return this;
        }

        public Builder setDownloadStatus(DownloadStatus status) {
            this.status = status;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Fills the error field.
         */
        public Builder setErrorDetail(DownloadError error) {
            this.error = error;
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }

    }

}
