/*
 * Wraps the shared downloader for APK downloads: the constructor initializes DownloadManager with
 * a default config, takes its Downloader and registers a listener that installs APK tasks when
 * they complete. The other methods forward to that downloader by package name or URL, and model
 * task snapshots are wrapped in the apkdownloader DownloadTask view before being returned.
 */
package com.tencent.klevin.download.apkdownloader;

import android.content.Context;

import com.tencent.klevin.download.DownloadEnvironment;
import com.tencent.klevin.download.apkdownloader.installer.ApkInstaller;
import com.tencent.klevin.download.model.DownloadConfig;
import com.tencent.klevin.download.model.DownloadManager;
import com.tencent.klevin.download.model.DownloadStatus;
import com.tencent.klevin.download.model.DownloadType;
import com.tencent.klevin.download.model.Downloader;
import com.tencent.klevin.download.model.TaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * APK 下载服务（ServiceRouter 中注册）：经下载器下载，APK 下载完成后安装。
 * 任务以包名（没有包名时以下载地址）标识。
 */
public class DownloadService {
    private final Downloader downloader;

    public DownloadService(Context context) {
        // init has to run before getDownloader; each construction of this service also registers
        // its own install listener below.
        DownloadManager.init(context, new DownloadConfig.Builder().build());
        downloader = DownloadManager.getDownloader();
        downloader.addListener(new TaskListener() {
            @Override
            public void onResult(DownloadStatus status, com.tencent.klevin.download.model.DownloadTask task) {
                // Only completed tasks of type APK trigger installation, and the installer gets
                // the download environment's Context rather than the one passed to this
                // constructor.
                if (status == DownloadStatus.COMPLETE && task.downloadType == DownloadType.APK) {
                    ApkInstaller.installApk(DownloadEnvironment.getInstance().getContext(), task.getFilePath());
                }
            }
        });
    }

    /**
     * 开始下载；任务已暂停或失败时继续，已完成时再次安装
     *
     * @return 0，或错误码（如 -10025：不是 http/https 地址）
     */
    public int startDownload(ApkDownloadInfo info) {
        // A null info is passed on to enqueue as null rather than rejected here.
        return downloader.enqueue(info == null ? null : info.toDownloadInfo());
    }

    public DownloadTask getTask(String pkgOrUrl) {
        com.tencent.klevin.download.model.DownloadTask task = downloader.getTask(pkgOrUrl);
        // A task the downloader doesn't know gives null, not an empty view.
        return task == null ? null : new DownloadTask(task);
    }

    public List<DownloadTask> getTasks() {
        List<DownloadTask> list = new ArrayList<>();
        // Each model task gets a new view, and the returned list is a fresh one on every call.
        for (com.tencent.klevin.download.model.DownloadTask task : downloader.getTasks()) {
            list.add(new DownloadTask(task));
        }
        return list;
    }

    public void pause(String pkgOrUrl) {
        downloader.pause(pkgOrUrl);
    }

    public void cancel(String pkgOrUrl) {
        downloader.cancel(pkgOrUrl);
    }

    public void addListener(TaskListener listener) {
        downloader.addListener(listener);
    }
}
