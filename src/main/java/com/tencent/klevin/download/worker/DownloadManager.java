/*
 * Public entry point that validates download requests, then hands lookups and state changes to the
 * scheduler as posted runnables. enqueue, pause and cancel return at once. The task store lookup
 * and the choice to start, restart, resume, pause or remove happen later inside the posted work,
 * and any throwable there is reported rather than rethrown. getTask and getTasks read the store on
 * the caller's thread and return external snapshots. Listeners are registered on the shared
 * callback dispatcher.
 */
package com.tencent.klevin.download.worker;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.core.DownloadComponents;
import com.tencent.klevin.download.db.TaskDao;
import com.tencent.klevin.download.db.TaskDaoFactory;
import com.tencent.klevin.download.model.DownloadConfig;
import com.tencent.klevin.download.model.DownloadInfo;
import com.tencent.klevin.download.model.DownloadStatus;
import com.tencent.klevin.download.model.Downloader;
import com.tencent.klevin.download.model.PauseReason;
import com.tencent.klevin.download.network.NetworkState;
import com.tencent.klevin.download.util.DownloadUtils;
import com.tencent.klevin.download.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager implements Downloader {
    private final DownloadComponents components;
    private final SliceScheduler scheduler;
    private final TaskFactory converter;
    private final TaskDao taskRepository;

    /**
     * Order matters: the converter must exist before the DAO that uses it, and the components and
     * DAO must exist before the scheduler built from both.
     */
    public DownloadManager(Context ctx, DownloadConfig cfg) {
        this.components = new DownloadComponentsImpl(ctx, cfg);
        this.converter = new DefaultTaskFactory();

        this.taskRepository = TaskDaoFactory.createDao(
                ctx,
                converter,
                new IdentityInterceptor()
        );

        this.scheduler = new DownloadScheduler(components, taskRepository);
    }

    // --- 私有校验逻辑 ---

    private int checkStartParams(String url) {
        // Checks run in order and the first failure wins: an empty URL gives -10024, a scheme
        // other than http or https gives -10025, and no network gives -10027; 0 means all passed.
        if (TextUtils.isEmpty(url)) {
            Logger.error("KLEVINSDK_DOWNLOAD::Manager", "START_DOWNLOAD ERR code=[-10024]");
            return -10024;
        }
        if (!DownloadUtils.isHttpUrl(url) && !DownloadUtils.isHttpsUrl(url)) {
            Logger.error("KLEVINSDK_DOWNLOAD::Manager", "START_DOWNLOAD ERR code=[-10025]");
            return -10025;
        }
        if (components.getNetworkMonitor().getNetworkState() == NetworkState.NO_NETWORK) {
            Logger.error("KLEVINSDK_DOWNLOAD::Manager", "START_DOWNLOAD ERR code=[-10027]");
            return -10027;
        }
        return 0;
    }

    // --- 内部执行逻辑 ---

    private void startDownloadAsync(final DownloadInfo downloadInfo) {
        // 将实际的下载操作投递到任务队列中执行
        scheduler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.debug("KLEVINSDK_DOWNLOAD::Manager", "DO_START_DOWNLOAD downloadInfo = [" + downloadInfo + "]");
                    DownloadTask task;

                    // 1. 查找已有任务
                    if (!TextUtils.isEmpty(downloadInfo.uniqueId)) {
                        // A non-empty uniqueId takes precedence; the task is looked up by URL only
                        // when no uniqueId is given.
                        task = taskRepository.findTaskByUniqueId(downloadInfo.uniqueId);
                    } else {
                        task = taskRepository.findTaskByUrl(downloadInfo.url);
                    }

                    Logger.debug("KLEVINSDK_DOWNLOAD::Manager", "DO_START_DOWNLOAD find_task = [" + (task == null ? "IS_NULL" : task) + "]");

                    // 2. 根据查找结果分支处理
                    if (task == null) {
                        // 无记录，创建新任务并开始
                        DownloadTask newTask = taskRepository.createTask(downloadInfo);
                        Logger.debug("KLEVINSDK_DOWNLOAD::Manager", "DO_START_DOWNLOAD START new_task = [" + newTask + "]");
                        // With no stored task, a record is created from the info and started as a
                        // new task.
                        scheduler.startDownloadTask(newTask);
                    } else {
                        DownloadStatus status = task.getDownloadStatus();

                        if (status == DownloadStatus.COMPLETE) {
                            // A COMPLETE record whose file is gone is restarted; if the file is
                            // present, listeners simply receive COMPLETE again without any
                            // download.
                            if (!task.isFileExists()) {
                                // 重新加入队列
                                scheduler.restartDownloadTask(task);
                                Logger.debug("KLEVINSDK_DOWNLOAD::Manager", "DO_START_DOWNLOAD RESTART task = [" + task + "]");
                            } else {
                                // 已完成，直接回调完成
                                Logger.debug("KLEVINSDK_DOWNLOAD::Manager", "DO_START_DOWNLOAD ALREADY_FIN task = [" + task + "]");
                                components.getCallbackDispatcher().onStateChanged(DownloadStatus.COMPLETE, task);
                            }
                        } else if (status == DownloadStatus.CREATE || status == DownloadStatus.PROGRESS || status == DownloadStatus.START) {
                            // 任务正在运行或已就绪，不做操作
                            Logger.debug("KLEVINSDK_DOWNLOAD::Manager", "DO_START_DOWNLOAD DO_NOTHING task = [" + task + "]");
                        } else {
                            // 其他状态，尝试恢复下载
                            Logger.debug("KLEVINSDK_DOWNLOAD::Manager", "DO_START_DOWNLOAD RESUME task = [" + task + "]");
                            // Any status other than COMPLETE, CREATE, PROGRESS or START is
                            // resumed; CREATE, PROGRESS and START are left alone so a task already
                            // in those states is not started twice.
                            scheduler.resumeDownloadTask(task, false);
                        }
                    }
                } catch (Throwable e) {
                    // Catching Throwable keeps a failed lookup or start from escaping the posted
                    // runnable; the failure is only reported.
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    // --- Downloader 接口实现 ---

    @Override
    public int enqueue(final DownloadInfo downloadInfo) {
        Logger.debug("KLEVINSDK_DOWNLOAD::Manager", "START_DOWNLOAD called with: downloadInfo = [" + downloadInfo + "]");

        // A null info is rejected with -10026 before the URL checks; every rejection is returned
        // synchronously and nothing is posted.
        if (downloadInfo == null) {
            Logger.error("KLEVINSDK_DOWNLOAD::Manager", "START_DOWNLOAD ERR code=[-10026]");
            return -10026;
        }
        int checkResult = checkStartParams(downloadInfo.url);
        if (checkResult != 0) {
            return checkResult;
        }

        startDownloadAsync(downloadInfo);
        // 0 only means the request passed validation and was posted; it says nothing about whether
        // a download starts.
        return 0;
    }

    @Override
    public com.tencent.klevin.download.model.DownloadTask getTask(String uniqueId) {
        // Runs on the caller's thread, not through the scheduler; returns null when no task has
        // this uniqueId.
        DownloadTask task = taskRepository.findTaskByUniqueId(uniqueId);
        if (task != null) {
            return converter.createSnapshot(task);
        }
        return null;
    }

    @Override
    public void pause(final String uniqueId) {
        Logger.debug("KLEVINSDK_DOWNLOAD::Manager", "PAUSE_DOWNLOAD called with: uniqueId = [" + uniqueId + "]");
        // An empty uniqueId is ignored silently; the lookup itself is deferred to the posted
        // runnable, so a missing task is only logged as a warning.
        if (!TextUtils.isEmpty(uniqueId)) {
            scheduler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        DownloadTask task = taskRepository.findTaskByUniqueId(uniqueId);
                        if (task != null) {
                            Logger.debug("KLEVINSDK_DOWNLOAD::Manager", "PAUSE_DOWNLOAD find_task = [" + task + "]");
                            scheduler.pauseDownloadTask(task, PauseReason.MANUAL);
                        } else {
                            Logger.warn("KLEVINSDK_DOWNLOAD::Manager", "PAUSE_DOWNLOAD NO_TASK uniqueId= [" + uniqueId + "]");
                        }
                    } catch (Throwable e) {
                        KlevinManager.reportException(e);
                    }
                }
            });
        }
    }

    @Override
    public void cancel(final String uniqueId) {
        Logger.debug("KLEVINSDK_DOWNLOAD::Manager", "DELETE_DOWNLOAD called with: uniqueId = [" + uniqueId + "]");
        // Same flow as pause, but the found task is removed through the scheduler.
        if (!TextUtils.isEmpty(uniqueId)) {
            scheduler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        DownloadTask task = taskRepository.findTaskByUniqueId(uniqueId);
                        if (task != null) {
                            Logger.debug("KLEVINSDK_DOWNLOAD::Manager", "DELETE_DOWNLOAD find_task = [" + task + "]");
                            scheduler.removeDownloadTask(task);
                        } else {
                            Logger.warn("KLEVINSDK_DOWNLOAD::Manager", "DELETE_DOWNLOAD NO_TASK uniqueId= [" + uniqueId + "]");
                        }
                    } catch (Throwable e) {
                        KlevinManager.reportException(e);
                    }
                }
            });
        }
    }

    @Override
    public List<com.tencent.klevin.download.model.DownloadTask> getTasks() {
        List<com.tencent.klevin.download.model.DownloadTask> result = new ArrayList<>();

        List<DownloadTask> raw = taskRepository.listAllTasks();

        // A null list from the store yields an empty result rather than null.
        if (raw != null) {
            for (DownloadTask t : raw) {
                result.add(converter.createSnapshot(t));
            }
        }
        return result;
    }

    @Override
    public void addListener(com.tencent.klevin.download.model.TaskListener listener) {
        Logger.debug("KLEVINSDK_DOWNLOAD::Manager", "ADD_LISTENER called with: listener = [" + listener + "]");
        // Registration goes to the shared dispatcher, so this listener also hears events reported
        // through other manager instances.
        components.getCallbackDispatcher().addListener(listener);
    }
}
