/*
 * Turns internal task state changes into external snapshots and delivers them to registered
 * listeners on a dedicated background HandlerThread. onStateChanged builds the snapshot on the
 * caller's thread, then queues delivery. dispatch logs the change, copies the listener list under
 * its lock and calls each listener in registration order. One process-wide instance is shared
 * through getInstance.
 */
package com.tencent.klevin.download.worker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.SparseArray;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.model.DownloadStatus;
import com.tencent.klevin.download.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CallbackDispatcher extends HandlerThread implements TaskListener {

    private final List<com.tencent.klevin.download.model.TaskListener> listeners = new ArrayList<>();
    private final List<com.tencent.klevin.download.model.TaskListener> pendingListeners = new ArrayList<>();
    private final SparseArray<Integer> progressMap = new SparseArray<>();
    private final TaskFactory infoConverter = new DefaultTaskFactory();

    private Handler handler;
    private TaskExecutor executor;

    // 单例模式 Holder
    private static final class Holder {
        /**
         * Created lazily by the holder-class idiom on the first getInstance call, which also
         * starts the thread.
         */
        private static CallbackDispatcher INSTANCE = new CallbackDispatcher();
    }

    static CallbackDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    private CallbackDispatcher() {
        super("down_callback", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper, which returns null for a thread that was
        // never started; the Handler then runs every posted callback on this thread.
        start();
        handler = new Handler(getLooper());
    }

    @Override
    public void onStateChanged(final DownloadStatus status, final DownloadTask task) {
        // 1. 将内部任务模型转换为外部 API 模型
        final com.tencent.klevin.download.model.DownloadTask taskModel = infoConverter.createSnapshot(task);

        // 2. 定义执行分发的逻辑
        final Runnable callbackRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    dispatch(status, taskModel);
                } catch (Throwable e) {
                    // A throwing listener stops delivery to the listeners after it for this event;
                    // the error is reported instead of reaching the looper.
                    KlevinManager.reportException(e);
                }
            }
        };

        // 3. 若设置了外部 Executor 则交给它，同时总是投递到 HandlerThread
        if (executor != null) {
            executor.execute(callbackRunnable);
        }
        handler.post(callbackRunnable);
    }

    @Override
    public void addListener(com.tencent.klevin.download.model.TaskListener listener) {
        synchronized (listeners) {
            // Null listeners and ones already registered (by equals) are ignored.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    private void dispatch(DownloadStatus status, com.tencent.klevin.download.model.DownloadTask task) {
        if (status == DownloadStatus.PROGRESS) {
            // 进度百分比逻辑
            int progress = task.progress;
            Integer lastProgress = progressMap.get(task.taskId);

            // 进度每跨入新的 10% 区间才记录日志
            if (lastProgress == null || (progress / 10 > lastProgress)) {
                Logger.debug("KLEVINSDK_DOWNLOAD::CallDispatcher",
                        "PROGRESS_CHANGE status=[" + status + "], TASK_ID=[" + task.taskId
                                + "], name=[" + task.fileName + "], progress=[" + progress + "]");
                progressMap.put(task.taskId, progress / 10);
            }
        } else {
            Logger.debug("KLEVINSDK_DOWNLOAD::CallDispatcher",
                    "STATE_CHANGE status=[" + status + "], TASK_ID=[" + task.taskId
                            + "], name=[" + task.fileName + "]");
            // Any other status drops the bucket, so the next progress run for this task logs its
            // first update.
            progressMap.remove(task.taskId);
        }

        // 同步拷贝监听器列表，防止在遍历过程中被其他线程修改
        synchronized (listeners) {
            // Listeners run on a copy, so addListener can change the list while callbacks execute
            // without disturbing the loop.
            pendingListeners.clear();
            pendingListeners.addAll(listeners);
        }

        // 通知所有监听者
        notifyListeners(status, task, pendingListeners);

        pendingListeners.clear();
    }

    private void notifyListeners(DownloadStatus status, com.tencent.klevin.download.model.DownloadTask taskCopy,
                                 List<com.tencent.klevin.download.model.TaskListener> pendingListeners) {
        // 遍历并触发各个注册方的回调
        for (com.tencent.klevin.download.model.TaskListener eventListener : pendingListeners) {
            eventListener.onResult(status, taskCopy);
        }
    }
}
