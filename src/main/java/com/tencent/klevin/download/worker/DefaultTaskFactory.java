/*
 * Turns a caller's DownloadInfo into a worker-side DownloadTask with defaults filled in, and
 * copies a worker task into a separate model-package DownloadTask as a snapshot. createTask gets
 * its builder through createBuilder, so builder creation sits in one method. The built task is
 * only handed the ValueStore; nothing is recorded here, because build assigns fields directly.
 */
package com.tencent.klevin.download.worker;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.klevin.download.model.DownloadInfo;
import com.tencent.klevin.download.model.DownloadStatus;
import com.tencent.klevin.download.db.ValueStore;
import com.tencent.klevin.download.util.DownloadUtils;

import java.io.File;

final class DefaultTaskFactory implements TaskFactory {

    @Override
    public DownloadTask createTask(Context context, ValueStore recorder, int taskId, DownloadInfo info) {
        if (info != null && !TextUtils.isEmpty(info.url)) {
            final DownloadTask.Builder builder = createBuilder(recorder, taskId, info.url);
            String fileName = info.fileName;
            // Only a non-empty name is sanitized; a null or empty name reaches withFileName and
            // toTempFileName unchanged.
            if (!TextUtils.isEmpty(fileName)) {
                fileName = DownloadUtils.sanitizeFileName(fileName);
            }
            String folderPath = info.folderPath;
            // An empty folder falls back to a klevin_download folder under the app's internal
            // files directory.
            if (TextUtils.isEmpty(folderPath)) {
                folderPath = new File(context.getFilesDir(), "klevin_download").getAbsolutePath();
            }
            String uniqueId = TextUtils.isEmpty(info.uniqueId) ? info.url : info.uniqueId;

            // Every new task starts in NONE with its create time taken now. Downloaded size,
            // progress and remote size keep the builder's zero. withAllowAllNetwork maps true to
            // ALL_NETWORK and false to WIFI.
            builder.withFileName(fileName)
                    .withUniqueId(uniqueId)
                    .withRealPath(info.url)
                    .withTempFileName(DownloadUtils.toTempFileName(fileName))
                    .withFolderPath(folderPath)
                    .withBusinessId(info.businessId)
                    .withPriority(info.priority)
                    .withBusinessId(info.businessId)
                    .withCategory(info.extra)
                    .withFileSize(info.fileSize)
                    .withDownloadStatus(DownloadStatus.NONE)
                    .withHeaders(info.extMap)
                    .withAllowAllNetwork(info.allowAllNetwork)
                    .withPackageName(info.packageName)
                    .withCreateTime(System.currentTimeMillis())
                    .withDownloadMode(info.downloadType);
            return builder.build();
        }
        return null;
    }

    @Override
    public DownloadTask.Builder createBuilder(ValueStore recorder, int taskId, String url) {
        return new DownloadTask.Builder(recorder, taskId, url);
    }

    @Override
    public com.tencent.klevin.download.model.DownloadTask createSnapshot(DownloadTask task) {
        if (task != null) {
            com.tencent.klevin.download.model.DownloadTask.Builder builder = new com.tencent.klevin.download.model.DownloadTask.Builder();
            builder.setTaskId(task.getTaskId())
                    .setUrl(task.getUrl())
                    .setUniqueId(task.getUniqueId())
                    .setFileName(task.getFileName())
                    .setFolderPath(task.getFolderPath())
                    .setBusinessId(task.getBusinessId())
                    .setPriority(task.getPriority())
                    .setCategory(task.getCategory())
                    .setModifiedTime(task.getModifiedTime())
                    .setProgress(task.getProgress())
                    .setFileSize(task.getRemoteFileSize())
                    .setDownloadType(task.getDownloadMode())
                    .setDownloadedSize(task.getDownloadedSize())
                    .setPauseReason(task.getPauseReason())
                    .setExtMap(task.getHeaders())
                    .setDownloadStatus(task.getDownloadStatus())
                    .setPackageName(task.getPackageName())
                    .setAllowAllNetwork(task.getNetworkPolicy() != NetworkPolicy.WIFI)
                    .setErrorDetail(task.getErrorDetail());
            return builder.build();
        }
        return null;
    }
}
