/*
 * Holds the whole state of one download: the request values, values learned from the server such
 * as etag and remote size, and the progress, status and error. Builder fills every field directly
 * and persists nothing, so a built task mirrors whatever record or request it was built from.
 * After that, most setters change a field and then push the matching TaskTable column through the
 * ValueStore, keyed by taskId. Enums are stored as their ordinals. With a null recorder, changes
 * stay in memory.
 */
package com.tencent.klevin.download.worker;

import android.text.TextUtils;

import com.tencent.klevin.download.model.DetectResult;
import com.tencent.klevin.download.model.DownloadError;
import com.tencent.klevin.download.model.DownloadStatus;
import com.tencent.klevin.download.model.DownloadType;
import com.tencent.klevin.download.model.PauseReason;
import com.tencent.klevin.download.model.Priority;
import com.tencent.klevin.download.db.TaskTable;
import com.tencent.klevin.download.db.ValueStore;
import com.tencent.klevin.download.db.ValueType;
import com.tencent.klevin.download.util.DownloadUtils;

import java.io.File;
import java.util.Map;

public class DownloadTask {
    /**
     * taskId and url are fixed at construction; taskId keys every column this task records.
     */
    final int taskId;
    final String url;
    /**
     * folderPath, referrer and remoteUrl are package-visible and have no recording setter, so
     * direct writes change memory only.
     */
    String folderPath;
    private String fileName;
    private String uniqueId;
    private String tempFileName;
    String referrer;
    String remoteUrl;
    private Map<String, String> headers;
    private String mimeType;
    private long fileSize;
    /**
     * Total size reported for the download; setDownloadedSize computes progress against it, while
     * fileSize keeps the size given with the request.
     */
    private long remoteFileSize;
    private String etag;
    private String packageName;
    private String userAgent;
    private String businessId;
    private String category;
    private Priority priority;
    private String contentName;
    private long createTime;
    private DownloadType downloadMode;
    private String remoteMd5;
    private String tag;
    private DownloadStatus downloadStatus;
    private long downloadedSize;
    /**
     * Whole percent, recomputed only while remoteFileSize is positive; it stays within 0 to 100 as
     * long as downloadedSize does not exceed remoteFileSize.
     */
    private int progress;
    private PauseReason pauseReason;
    private DetectResult detectResult;
    private DownloadError errorDetail;
    private long doneTime;
    /**
     * Starts as the request url and resetState sets it back to the url.
     */
    private String realPath;
    private String runPath;
    private long modifiedTime;
    private int stage;
    private String host;
    /**
     * Separate from networkPolicy; nothing in this class derives one from the other.
     */
    private boolean mobileAllowed;
    private NetworkPolicy networkPolicy;

    /**
     * May be null; recordValue then skips persisting.
     */
    final ValueStore recorder;

    /**
     * Each with-method overwrites one field and returns this, so the last call for a field wins.
     * Defaults are NORMAL priority and mode; NONE status, pause reason and detect result; and WIFI
     * policy. Every other field starts null, zero or false.
     */
    public static final class Builder {
        private Priority priority = Priority.NORMAL;
        private Map<String, String> headers;
        private String packageName;
        private String businessId;
        String referrer;
        private long fileSize;
        private long remoteFileSize;
        private String remoteMd5;
        private DownloadType downloadMode = DownloadType.NORMAL;
        private String etag;
        private String category;
        private String contentName;
        private long createTime;
        String remoteUrl;
        private String mimeType;
        int taskId;
        String url;
        private String tag;
        private DownloadStatus downloadStatus = DownloadStatus.NONE;
        private long downloadedSize;
        private int progress;
        private PauseReason pauseReason = PauseReason.NONE;
        private DetectResult detectResult = DetectResult.NONE;
        private String realPath;
        private String runPath;
        private long modifiedTime;
        private int stage;
        private String fileName;
        String folderPath;
        private DownloadError errorDetail;
        private String host;
        private long doneTime;
        private boolean mobileAllowed;
        private NetworkPolicy networkPolicy = NetworkPolicy.WIFI;
        ValueStore recorder;

        private String tempFileName;
        private String uniqueId;
        private String userAgent;

        /**
         * Package-private, so only code in this package can start a build.
         */
        Builder(ValueStore valueStore, int taskId, String url) {
            this.recorder = valueStore;
            this.taskId = taskId;
            this.url = url;
        }

        public Builder withBusinessId(String id) {
            businessId = id;
            return this;
        }

        public Builder withAllowAllNetwork(boolean allow) {
            // withNetworkPolicy writes the same field, so whichever of the two is called later
            // decides the policy.
            networkPolicy = allow ? NetworkPolicy.ALL_NETWORK : NetworkPolicy.WIFI;
            return this;
        }

        public Builder withDownloadedSize(long downloadedSize) {
            this.downloadedSize = downloadedSize;
            return this;
        }

        public Builder withCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder withContentName(String name) {
            this.contentName = name;
            return this;
        }

        public Builder withFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder withFolderPath(String folderPath) {
            this.folderPath = folderPath;
            return this;
        }

        public Builder withHost(String host) {
            this.host = host;
            return this;
        }

        public Builder withPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder withMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder withRealPath(String realPath) {
            this.realPath = realPath;
            return this;
        }

        public Builder withRemoteUrl(String remoteUrl) {
            this.remoteUrl = remoteUrl;
            return this;
        }

        public Builder withRemoteMd5(String remoteMd5) {
            this.remoteMd5 = remoteMd5;
            return this;
        }

        public Builder withTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder withRunPath(String runPath) {
            this.runPath = runPath;
            return this;
        }

        public Builder withUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public Builder withTempFileName(String name) {
            this.tempFileName = name;
            return this;
        }

        public Builder withUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder withPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder withReferrer(String referrer) {
            this.referrer = referrer;
            return this;
        }

        public Builder withEtag(String etag) {
            this.etag = etag;
            return this;
        }

        public Builder withFileSize(long size) {
            this.fileSize = size;
            return this;
        }

        public Builder withRemoteFileSize(long remoteFileSize) {
            this.remoteFileSize = remoteFileSize;
            return this;
        }

        public Builder withDownloadMode(DownloadType downloadMode) {
            this.downloadMode = downloadMode;
            return this;
        }

        public Builder withDoneTime(long doneTime) {
            this.doneTime = doneTime;
            return this;
        }

        public Builder withCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder withStage(int stage) {
            this.stage = stage;
            return this;
        }

        public Builder withProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public Builder withPauseReason(PauseReason pauseReason) {
            this.pauseReason = pauseReason;
            return this;
        }

        public Builder withErrorDetail(DownloadError error) {
            this.errorDetail = error;
            return this;
        }

        public Builder withDownloadStatus(DownloadStatus downloadStatus) {
            this.downloadStatus = downloadStatus;
            return this;
        }

        public Builder withDetectResult(DetectResult result) {
            this.detectResult = result;
            return this;
        }

        /**
         * Sets only mobileAllowed; networkPolicy is left as it is.
         */
        public Builder withMobileAllowed(boolean mobileAllowed) {
            this.mobileAllowed = mobileAllowed;
            return this;
        }

        public Builder withHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder withNetworkPolicy(NetworkPolicy policy) {
            this.networkPolicy = policy;
            return this;
        }

        /**
         * Assigns every collected field straight onto the task and skips the recording setters, so
         * building writes nothing to the recorder. References are shared: the headers map handed
         * to the builder is the same map the task holds. Each call yields a new task.
         */
        public DownloadTask build() {
            DownloadTask task = new DownloadTask(recorder, taskId, url);
            task.fileName = fileName;
            task.downloadStatus = downloadStatus;
            task.downloadedSize = downloadedSize;
            task.progress = progress;
            task.pauseReason = pauseReason;
            task.errorDetail = errorDetail;
            task.createTime = createTime;
            task.doneTime = doneTime;
            task.remoteFileSize = remoteFileSize;
            task.remoteMd5 = remoteMd5;
            task.etag = etag;
            task.detectResult = detectResult;
            task.realPath = realPath;
            task.runPath = runPath;
            task.stage = stage;
            task.modifiedTime = modifiedTime;
            task.host = host;
            task.tag = tag;
            task.mobileAllowed = mobileAllowed;
            task.networkPolicy = networkPolicy;
            task.downloadMode = downloadMode;
            task.packageName = packageName;
            task.tempFileName = tempFileName;
            task.userAgent = userAgent;
            task.referrer = referrer;
            task.uniqueId = uniqueId;
            task.headers = headers;
            task.mimeType = mimeType;
            task.folderPath = folderPath;
            task.businessId = businessId;
            task.category = category;
            task.fileSize = fileSize;
            task.priority = priority;
            task.remoteUrl = remoteUrl;
            task.contentName = contentName;
            return task;
        }
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public long getRemoteFileSize() {
        return remoteFileSize;
    }

    public String getRemoteMd5() {
        return remoteMd5;
    }

    public String getTag() {
        return tag;
    }

    public String getRunPath() {
        return runPath;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public int getStage() {
        return stage;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTempFileName() {
        return tempFileName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Checks the path from getFilePath; when the folder is empty, that path is the empty string.
     */
    public boolean isFileExists() {
        File file = new File(this.getFilePath());
        return file.exists();
    }

    public boolean isMobileAllowed() {
        return mobileAllowed;
    }

    /**
     * Deletes folder/tempFileName only when both parts are non-empty. The result of delete is
     * ignored, so a file that is already gone is not an error.
     */
    protected void deleteTempFile() {
        String path = getFolderPath();
        if (!TextUtils.isEmpty(path)) {
            File folder = new File(path);
            String tempFileName = getTempFileName();
            if (!TextUtils.isEmpty(tempFileName)) {
                File file = new File(folder, tempFileName);
                file.delete();
            }
        }
    }

    // Puts the task back into its initial state and records the reset values.
    void resetState() {
        // Downloaded size is cleared before the remote size. With an old positive remote size,
        // setDownloadedSize therefore also records progress 0; clearing the remote size first
        // would leave the old progress. If the remote size is already 0, progress keeps its value.
        setDownloadStatus(DownloadStatus.NONE);
        setDownloadedSize(0L);
        setPauseReason(PauseReason.NONE);
        setErrorDetail(null);
        setDoneTime(0L);
        setRemoteFileSize(0L);
        setRemoteMd5(null);
        setEtag(null);
        // The effective path goes back to the request url.
        setRealPath(getUrl());
        setRunPath(null);
        setStage(0);
        setDetectResult(DetectResult.NONE);
        // setModifiedTime only changes the field, so this value is the one reset here that is not
        // recorded.
        setModifiedTime(0L);
        // A reset counts as a fresh start, so the create time becomes now and is recorded.
        setCreateTime(DownloadUtils.currentTime());
        setHost(null);
    }

    /**
     * Joins with "/" and returns "" when the folder is empty.
     */
    String getFilePath() {
        String path = getFolderPath();
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        return getFolderPath() + "/" + fileName;
    }

    public String getHost() {
        return host;
    }

    public NetworkPolicy getNetworkPolicy() {
        return networkPolicy;
    }

    @Override
    public String toString() {
        // Lists only identity, file, progress, status, error and policy; server values such as
        // etag and the headers are left out.
        return "TASK_ID=[" + taskId + "], " +
                "url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                ", folderPath='" + folderPath + '\'' +
                ", businessId='" + businessId + '\'' +
                ", priority=" + priority +
                ", fileSize=" + fileSize +
                ", downloadStatus=" + downloadStatus +
                ", downloadedSize=" + downloadedSize +
                ", progress=" + progress +
                ", pauseReason=" + pauseReason +
                ", errorDetail=" + errorDetail +
                ", networkPolicy=" + networkPolicy;
    }

    public String getPackageName() {
        return packageName;
    }

    public PauseReason getPauseReason() {
        return pauseReason;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Priority getPriority() {
        return priority;
    }

    public int getProgress() {
        return progress;
    }

    public String getRealPath() {
        return realPath;
    }

    private DownloadTask(ValueStore valueStore, int taskId, String url) {
        this.recorder = valueStore;
        this.taskId = taskId;
        this.url = url;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public DownloadType getDownloadMode() {
        return downloadMode;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public DownloadError getErrorDetail() {
        return errorDetail;
    }

    public String getEtag() {
        return etag;
    }

    public String getCategory() {
        return category;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getContentName() {
        return contentName;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public DetectResult getDetectResult() {
        return detectResult;
    }

    public long getDoneTime() {
        return doneTime;
    }

    public SliceWorker getRunner() {
        return null;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getReferrer() {
        return referrer;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Recording setters update the field first and then record the column, so the in-memory value
     * changes even when there is no recorder.
     */
    void setRunPath(String filePath) {
        this.runPath = filePath;
        recordValue(ValueType.STRING, TaskTable.TaskColumn.RUN_PATH.columnName, filePath);
    }

    void setRemoteMd5(String remoteMd5) {
        this.remoteMd5 = remoteMd5;
        recordValue(ValueType.STRING, TaskTable.TaskColumn.REMOTE_MD5.columnName, remoteMd5);
    }

    protected void setDoneTime(long doneTime) {
        this.doneTime = doneTime;
        recordValue(ValueType.LONG, TaskTable.TaskColumn.DONE_TIME.columnName, doneTime);
    }

    void setRealPath(String realPath) {
        this.realPath = realPath;
        recordValue(ValueType.STRING, TaskTable.TaskColumn.REAL_PATH.columnName, realPath);
    }

    /**
     * Unlike the neighbouring setters, this records nothing.
     */
    void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    void setStage(int stage) {
        this.stage = stage;
        recordValue(ValueType.INT, TaskTable.TaskColumn.STAGE.columnName, stage);
    }


    protected void setFileName(String fileName) {
        this.fileName = fileName;
        recordValue(ValueType.STRING, TaskTable.TaskColumn.FILE_NAME.columnName, fileName);
    }

    void setHost(String host) {
        this.host = host;
        recordValue(ValueType.STRING, TaskTable.TaskColumn.HOST.columnName, host);
    }


    void setEtag(String etag) {
        this.etag = etag;
        recordValue(ValueType.STRING, TaskTable.TaskColumn.E_TAG.columnName, etag);
    }

    void setDetectResult(DetectResult detectResult) {
        // Rejects null before changing anything, because the value is stored as its ordinal.
        // Reordering DetectResult constants would change how existing stored rows read.
        if (detectResult == null) {
            throw new IllegalArgumentException("DetectResult can not be NUll");
        }
        this.detectResult = detectResult;
        recordValue(ValueType.INT, TaskTable.TaskColumn.DETECT_RESULT.columnName, detectResult.ordinal());
    }

    void setCreateTime(long createTime) {
        this.createTime = createTime;
        recordValue(ValueType.LONG, TaskTable.TaskColumn.CREATE_TIME.columnName, createTime);
    }

    protected void setDownloadStatus(DownloadStatus downloadStatus) {
        if (downloadStatus == null) {
            throw new IllegalArgumentException("downloadStatus can not be NUll");
        }
        this.downloadStatus = downloadStatus;
        // Stored as the ordinal, so the order of DownloadStatus constants is part of the stored
        // format.
        recordValue(ValueType.INT, TaskTable.TaskColumn.STATUS.columnName, downloadStatus.ordinal());
    }

    protected void setProgress(int progress) {
        this.progress = progress;
        recordValue(ValueType.INT, TaskTable.TaskColumn.PROGRESS.columnName, progress);
    }

    protected void setPauseReason(PauseReason pauseReason) {
        if (pauseReason == null) {
            // Same rule as status: null is rejected before the field changes, and the ordinal is
            // what gets stored.
            throw new IllegalArgumentException("pauseReason can not be NUll");
        }
        this.pauseReason = pauseReason;
        recordValue(ValueType.INT, TaskTable.TaskColumn.PAUSE_REASON.columnName,
                pauseReason.ordinal());
    }

    protected void setErrorDetail(DownloadError errorDetail) {
        this.errorDetail = errorDetail;
        // A cleared error is recorded as code 0 and an empty message, so no stale error remains in
        // the columns.
        if (errorDetail == null) {
            recordValue(ValueType.INT, TaskTable.TaskColumn.ERROR_CODE.columnName, 0);
            recordValue(ValueType.STRING, TaskTable.TaskColumn.ERROR_MSG.columnName, "");
        } else {
            recordValue(ValueType.INT, TaskTable.TaskColumn.ERROR_CODE.columnName, errorDetail.errCode);
            recordValue(ValueType.STRING, TaskTable.TaskColumn.ERROR_MSG.columnName, errorDetail.detail);
        }
    }

    protected void setRemoteFileSize(long remoteFileSize) {
        this.remoteFileSize = remoteFileSize;
        recordValue(ValueType.LONG, TaskTable.TaskColumn.REMOTE_FILE_SIZE.columnName, remoteFileSize);
    }

    protected void setDownloadedSize(long downloadedSize) {
        // The new size is stored first, so progress is derived from it. For example, 512 of 2048
        // gives 512/2048.0*100 = 25, and 2047 of 2048 gives 99.95, which the cast truncates to 99.
        // When the remote size is 0 or less, progress is left unchanged. Progress is recorded
        // before the size.
        this.downloadedSize = downloadedSize;
        long total = getRemoteFileSize();
        if (total > 0) {
            setProgress((int) (downloadedSize / (float) total * 100));
        }
        recordValue(ValueType.LONG, TaskTable.TaskColumn.DOWNLOAD_SIZE.columnName, downloadedSize);
    }

    // Persists a changed column of this task through the recorder, if any.
    private void recordValue(ValueType type, String name, Object value) {
        // Reads the final field once. A null store means no setter of this task persists anything.
        ValueStore recorder = this.recorder;
        if (recorder != null) {
            // One call per column, keyed by this task's id.
            recorder.setValue(taskId, type, name, value, false);
        }
    }

}
