package com.tencent.klevin.download.model;

import android.text.TextUtils;

import java.io.File;
import java.util.Map;

public class DownloadTask {
    public final String url; // 下载的地址
    public final String fileName; // 文件名＋后缀的全称，如 abc.apk
    public final String folderPath; // 保存文件所使用的路径
    public final String businessId; // 业务id
    public final long fileSize; // 待下载文件的总大小（字节）
    public final Map<String, String> extMap; // 扩展字段
    public final DownloadType downloadType; // 下载的文件类型

    // 开启的线程数
    public final int threadCount;
    // 已经下载完的字节数
    public final long downloadedBytes;
    // 实际偏移量
    public final long offset;
    // 重试次数
    public final int retryCount;
    // 任务状态回调
    public final DownloadStatus callback;
    // 下载任务错误信息
    public final DownloadError error;
    public final String tempPath;

    // 文件路径
    public String getFilePath() {
        if (TextUtils.isEmpty(businessId)) {
            return "";
        }
        return businessId + "/" + folderPath;
    }

    // 判断文件是否存在
    public boolean isFileExists() {
        return new File(getFilePath()).exists();
    }

    private DownloadTask(
            String url, String fileName, String folderPath, String businessId,
            String alias, Priority priority, String cacheName, long fileSize, Map<String, String> extMap,
            DownloadType downloadType, int threadCount, PauseReason reason, long downloadedBytes, long offset,
            int retryCount, DownloadStatus callback, boolean resumable, DownloadError error, String extra) {
        this.url = url;
        this.fileName = fileName;
        this.folderPath = folderPath;
        this.businessId = businessId;
        this.fileSize = fileSize;
        this.extMap = extMap;
        this.downloadType = downloadType;
        this.threadCount = threadCount;
        this.downloadedBytes = downloadedBytes;
        this.offset = offset;
        this.retryCount = retryCount;
        this.callback = callback;
        this.error = error;
        this.tempPath = extra;
    }

    public static final class Builder {
        private String url;
        private String fileName;
        private String folderPath;
        private String businessId;
        private String alias;
        private Priority priority;
        private String cacheName;
        private long fileSize;
        private Map<String, String> extMap;
        private DownloadType downloadType;
        private int threadCount;
        private PauseReason config;
        private long downloadedBytes;
        private long offset;
        private int retryCount;
        private DownloadStatus callback;
        private DownloadError error;
        private boolean resumable;
        private String extra;

        public Builder setResumable(boolean resumable) {
            this.resumable = resumable;
            return this;
        }

        public Builder setCacheName(String cacheName) {
            this.cacheName = cacheName;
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

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setFileName(String fileName) {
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

        public Builder setDownloadedBytes(long downloadedBytes) {
            this.downloadedBytes = downloadedBytes;
            return this;
        }

        public Builder setFileSize(long fileSize) {
            this.fileSize = fileSize;
            return this;
        }

        public Builder setAlias(String alias) {
            this.alias = alias;
            return this;
        }

        public Builder setThreadCount(int threadCount) {
            this.threadCount = threadCount;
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

        public Builder setConfig(PauseReason config) {
            this.config = config;
            return this;
        }

        public Builder setOffset(long offset) {
            this.offset = offset;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder setError(DownloadError error) {
            this.error = error;
            return this;
        }

        public Builder setCallback(DownloadStatus callback) {
            this.callback = callback;
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(url, fileName, folderPath, businessId, alias, priority,
                    cacheName, fileSize, extMap, downloadType, threadCount, config,
                    downloadedBytes, offset, retryCount, callback, resumable, error, extra);
        }

    }

}
