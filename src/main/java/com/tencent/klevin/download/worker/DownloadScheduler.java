/*
 * Schedules download tasks on its own looper thread, deciding which tasks run now and which wait
 * in a queue. Public entry points and worker and network callbacks all hand their work to
 * postTask, so the runner list and pending queue are changed on the scheduler thread. Tasks come
 * from the caller or are reloaded from TaskDao. scheduleNext starts queued tasks while concurrency
 * slots allow; HIGH priority tasks bypass the slot limit. Network changes pause everything, pause
 * only APK tasks and requeue the rest, or reload all unfinished tasks, depending on the new state.
 */
package com.tencent.klevin.download.worker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.model.DownloadError;
import com.tencent.klevin.download.model.DownloadStatus;
import com.tencent.klevin.download.model.DownloadType;
import com.tencent.klevin.download.model.PauseReason;
import com.tencent.klevin.download.model.Priority;
import com.tencent.klevin.download.core.DownloadComponents;
import com.tencent.klevin.download.db.TaskDao;
import com.tencent.klevin.download.network.NetworkMonitor;
import com.tencent.klevin.download.network.NetworkState;
import com.tencent.klevin.download.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Runs as a HandlerThread whose Handler serializes scheduling work, and also acts as the listener
 * for its workers and for network changes.
 */
final class DownloadScheduler extends HandlerThread implements SliceScheduler, SliceWorker.Listener,
        NetworkMonitor.Listener {
    private static final String TAG = "KLEVINSDK_DOWNLOAD::DownScheduler";
    private TaskExecutor executor;
    /**
     * Workers that have been started and not yet released; findRunner and pauseForMobileNetwork
     * also remove entries before the worker reports back.
     */
    private final LinkedList<SliceWorker> runners = new LinkedList<>();
    /**
     * Tasks waiting for a slot, kept sorted by comparator after bulk loads; requeueLast appends
     * without re-sorting.
     */
    private final LinkedList<DownloadTask> pendingTasks = new LinkedList<>();
    private final DownloadComponents components;
    private final TaskDao taskDao;
    private final Comparator<DownloadTask> comparator = new TaskComparator();
    private final TaskListener eventDispatcher;
    private final NetworkMonitor networkMonitor;
    /**
     * Slot limit read by hasRunnableSlot; HIGH priority workers are not counted against it.
     */
    private final int maxConcurrent;
    /**
     * Created after start() so that getLooper() returns a prepared looper; postTask runs work
     * inline when already on this looper.
     */
    private Handler handler;

    /**
     * 调度器
     *
     * @param components, 下载配置
     * @param taskDao,    任务持久层
     */
    DownloadScheduler(DownloadComponents components, TaskDao taskDao) {
        // Passes the thread name and priority to HandlerThread; start() must come before
        // getLooper(), which waits for the looper to exist.
        super("down_sdl", -1);
        this.components = components;
        this.taskDao = taskDao;
        this.maxConcurrent = components.getMaxDownloadCount();
        this.eventDispatcher = this.components.getCallbackDispatcher();
        this.networkMonitor = this.components.getNetworkMonitor();
        this.networkMonitor.addListener(this);
        Logger.log(TAG, "DownloadScheduler() init");
        start();
        handler = new Handler(getLooper());
        // With resume support, unfinished tasks are reloaded and rescheduled; otherwise tasks left
        // in PROGRESS are only marked PAUSE and nothing restarts.
        if (components.isResumeSupported()) {
            loadTasksAsync();
        } else {
            pauseProgressTasks();
        }
    }

    /**
     * Rebuilds the queue from persisted unfinished tasks according to the current network. On WIFI
     * or QUEEN every task is taken; on MOBILE only ALL_NETWORK tasks are taken and the rest are
     * marked PAUSE; in any other state nothing is queued.
     */
    private void loadUnfinishedTasks() {
        List<DownloadTask> unFinishedList = taskDao.listUnfinishedTasks();
        Logger.log(TAG, "loadAllNonFinishList size:[" + (unFinishedList == null ? 0 : unFinishedList.size()) + "]");
        if (unFinishedList != null) {
            NetworkState state = networkMonitor.getNetworkState();
            boolean isMobile = state == NetworkState.MOBILE;
            boolean isWifi = state == NetworkState.WIFI || state == NetworkState.QUEEN;
            List<DownloadTask> highestList = new ArrayList<>();
            for (DownloadTask downloadTask : unFinishedList) {
                NetworkPolicy policy = downloadTask.getNetworkPolicy();
                // HIGH tasks go to a separate list and are started right away rather than waiting
                // in the queue.
                if (isWifi) {
                    if (downloadTask.getPriority() == Priority.HIGH) {
                        highestList.add(downloadTask);
                    } else {
                        pendingTasks.add(downloadTask);
                    }
                } else if (isMobile) {
                    if (policy == NetworkPolicy.ALL_NETWORK) {
                        if (downloadTask.getPriority() == Priority.HIGH) {
                            highestList.add(downloadTask);
                        } else {
                            pendingTasks.add(downloadTask);
                        }
                    } else {
                        downloadTask.setDownloadStatus(DownloadStatus.PAUSE);
                    }
                }
            }
            Collections.sort(pendingTasks, comparator);
            Logger.log(TAG, "loadAllNonFinishList [HIGH] = " + highestList);
            Logger.log(TAG, "loadAllNonFinishList [NORMAL] =" + pendingTasks);
            if (!highestList.isEmpty()) {
                for (DownloadTask task : highestList) {
                    // Started without a slot check, because HIGH workers never occupy a slot.
                    startNow(task);
                }
            }
            // Fills the remaining slots from the freshly sorted queue.
            scheduleNext();
        }
    }

    /**
     * Counts running workers whose task is not HIGH. Example: maxConcurrent 2 with one HIGH and
     * one NORMAL worker gives current 1, so a slot is free; two NORMAL workers give 2, so none is.
     */
    private boolean hasRunnableSlot() {
        int current = 0;
        // Iterates over a snapshot copy rather than the live list.
        List<SliceWorker> workers = new ArrayList<>(runners);
        for (SliceWorker runner : workers) {
            if (runner != null) {
                DownloadTask task = runner.getTask();
                if ((task != null) && (task.getPriority() != Priority.HIGH)) {
                    current += 1;
                }
            }
        }
        return current < maxConcurrent;
    }

    /**
     * Stops every worker with NO_NETWORK and reports every queued task as paused, then empties the
     * queue; tasks come back only through a later reload such as resumeAllForWifi.
     */
    private void pauseAllForNoNetwork() {
        Logger.log(TAG, "pauseAllTasksCauseByNoNetwork() called");
        PauseReason reason = PauseReason.NO_NETWORK;
        // Workers stay in runners here; onTaskStopped releases each one and skips scheduling for
        // this reason.
        for (SliceWorker runner : runners) {
            if (runner != null) {
                runner.stop(reason);
            }
        }
        for (DownloadTask task : pendingTasks) {
            if (task != null) {
                task.setPauseReason(reason);
                eventDispatcher.onStateChanged(DownloadStatus.PAUSE, task);
            }
        }
        pendingTasks.clear();
    }

    /**
     * On a switch to mobile, every worker is stopped with AUTO_PAUSE and removed from runners at
     * once. Non-APK tasks are gathered from workers, the queue and persisted unfinished tasks,
     * without duplicates, and become the new sorted queue. Queued APK tasks are reported as
     * paused.
     */
    private void pauseForMobileNetwork() {
        Logger.log(TAG, "pauseTaskListCauseByMobileNetwork() called");
        Iterator<SliceWorker> iterator = runners.iterator();
        LinkedList<DownloadTask> pending = new LinkedList<>();
        while (iterator.hasNext()) {
            SliceWorker runner = iterator.next();
            if (runner != null) {
                runner.stop(PauseReason.AUTO_PAUSE);
                DownloadTask task = runner.getTask();
                if ((task != null) && (task.getDownloadMode() != DownloadType.APK)) {
                    // only resume for no apk task
                    pending.add(task);
                }
            }
            // Removed here, so the later releaseRunner from onTaskStopped finds nothing to remove.
            iterator.remove();
        }
        for (DownloadTask downloadTask : pendingTasks) {
            boolean isApk = downloadTask.getDownloadMode() == DownloadType.APK;
            if (isApk) {
                downloadTask.setPauseReason(PauseReason.AUTO_PAUSE);
                eventDispatcher.onStateChanged(DownloadStatus.PAUSE, downloadTask);
            } else {
                pending.add(downloadTask);
            }
        }
        // Adds persisted unfinished non-APK tasks not already gathered; contains relies on
        // DownloadTask equality.
        List<DownloadTask> unfinishedList = taskDao.listUnfinishedTasks();
        if (unfinishedList != null) {
            for (DownloadTask downloadTask : unfinishedList) {
                if ((downloadTask.getDownloadMode() != DownloadType.APK) && !pending.contains(downloadTask)) {
                    pending.add(downloadTask);
                }
            }
        }
        pendingTasks.clear();
        pendingTasks.addAll(pending);
        Collections.sort(pendingTasks, comparator);
        scheduleNext();
    }

    /**
     * Runs on the scheduler thread; only the in-memory status of each listed task is changed here.
     */
    private void pauseProgressTasks() {
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.log(TAG, "progress2pause ...");
                    for (DownloadTask downloadTask : taskDao.listAllTasks()) {
                        if (downloadTask.getDownloadStatus() == DownloadStatus.PROGRESS) {
                            downloadTask.setDownloadStatus(DownloadStatus.PAUSE);
                        }
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    /**
     * On wifi, rebuilds the queue from all persisted unfinished tasks except those whose task id
     * is already held by a worker, so a running task is not started twice.
     */
    private void resumeAllForWifi() {
        pendingTasks.clear();
        Map<Integer, DownloadTask> runningTasks = new HashMap<>();
        for (SliceWorker runner : runners) {
            if (runner != null) {
                DownloadTask task = runner.getTask();
                if (task != null) {
                    runningTasks.put(task.getTaskId(), task);
                }
            }
        }
        List<DownloadTask> unfinishedList = taskDao.listUnfinishedTasks();
        if (unfinishedList != null) {
            if (!runningTasks.isEmpty()) {
                Iterator<DownloadTask> iterator = unfinishedList.iterator();
                while (iterator.hasNext()) {
                    DownloadTask task = iterator.next();
                    if (task != null && runningTasks.containsKey(task.getTaskId())) {
                        iterator.remove();
                        Logger.log(TAG, "resumeAllTasksCauseByWifi() skip task:" + task);
                    }
                }
            }
            pendingTasks.addAll(unfinishedList);
        }
        Logger.log(TAG, "resumeAllTasksCauseByWifi() list:" + unfinishedList);
        Collections.sort(pendingTasks, comparator);
        scheduleNext();
    }

    /**
     * Returns at once with no network. Otherwise it keeps taking the head of the queue while the
     * head is HIGH or a slot is free, and stops at the first head that cannot start. A HIGH task
     * behind that head waits until it reaches the front.
     */
    private void scheduleNext() {
        NetworkState state = networkMonitor.getNetworkState();
        Logger.log(TAG, "scheduleNextDownloadTask: network=[" + state
                + "], running=[" + runners.size()
                + "], pending=[" + pendingTasks.size() + "]");
        if (state == NetworkState.NO_NETWORK) {
            return;
        }
        for (; ; ) {
            DownloadTask pendingTask = pendingTasks.peekFirst();
            if ((null != pendingTask) && ((pendingTask.getPriority() == Priority.HIGH) || hasRunnableSlot())) {
                // Removing the head on each pass ends the loop even when startNow fails to create
                // a worker.
                pendingTasks.remove(pendingTask);
                startNow(pendingTask);
            } else {
                break;
            }
        }
    }

    /**
     * Removing first keeps the task in the queue only once; it lands at the tail regardless of
     * sort order.
     */
    private void requeueLast(DownloadTask task) {
        pendingTasks.remove(task);
        pendingTasks.addLast(task);
    }

    /**
     * Reports DELETE, then drops the persisted slices and the temporary file.
     */
    private void deleteTask(DownloadTask task) {
        task.setDownloadStatus(DownloadStatus.DELETE);
        eventDispatcher.onStateChanged(DownloadStatus.DELETE, task);
        taskDao.deleteSlices(task.getTaskId());
        task.deleteTempFile();
    }

    /**
     * Deletes the persisted task, resets its state and temp file, and puts it back at the tail of
     * the queue; callers follow with scheduleNext to start it.
     */
    private void restartTask(DownloadTask task) {
        task.setDownloadStatus(DownloadStatus.RESTART);
        eventDispatcher.onStateChanged(DownloadStatus.RESTART, task);
        taskDao.deleteTask(task.getTaskId());
        task.resetState();
        task.deleteTempFile();
        requeueLast(task);
    }

    /**
     * Matches by task id and also removes the worker from runners, so the slot is freed before the
     * worker has actually stopped.
     */
    private SliceWorker findRunner(DownloadTask task) {
        Iterator<SliceWorker> iterator = runners.iterator();
        while (iterator.hasNext()) {
            SliceWorker work = iterator.next();
            if (work.getTask().getTaskId() == task.getTaskId()) {
                iterator.remove();
                return work;
            }
        }
        return null;
    }

    /**
     * 加载所有未完成的任务
     */
    public void loadTasksAsync() {
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.log(TAG, "loadAllNonFinishList ...");
                    loadUnfinishedTasks();
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    private void postTask(Runnable task) {
        if (null != executor) {
            executor.execute(task);
        }
        if (null != handler) {
            if (handler.getLooper() == Looper.myLooper()) {
                task.run();
            } else {
                handler.post(task);
            }
        }
    }

    /**
     * Reuses a worker already attached to the task; otherwise builds a SliceRunner from the task's
     * persisted slices. The worker is added to runners before start so hasRunnableSlot counts it.
     */
    private void startNow(DownloadTask task) {
        SliceWorker runner = task.getRunner();
        if (null == runner) {
            List sliceList = taskDao.listSlices(task.getTaskId());
            Logger.log(TAG, "[START_RIGHT_NOW] called with: task = [" + task + "], sliceList = [" + sliceList + "]");
            try {
                runner = new SliceRunner(task, sliceList, this.components, taskDao);
                runners.addLast(runner);
                runner.setListener(this);
                runner.start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            runners.addLast(runner);
            runner.setListener(this);
            runner.start();
        }
    }

    /**
     * 删除任务
     *
     * @param task
     */
    @Override
    public void removeDownloadTask(final DownloadTask task) {
        Logger.log(TAG, "removeDownloadTask() called with: task = [" + task + "]");
        // A running task is stopped with REMOVE and deleted later in onTaskStopped; a queued or
        // idle task is deleted here.
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    SliceWorker runner = findRunner(task);
                    if (runner != null) {
                        runner.stop(PauseReason.REMOVE);
                    } else {
                        pendingTasks.remove(task);
                        deleteTask(task);
                    }
                    scheduleNext();
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    /**
     * 暂停任务
     *
     * @param task
     */
    @Override
    public void pauseDownloadTask(final DownloadTask task, final PauseReason reason) {
        Logger.log(TAG, "pauseDownloadTask() called with: task = [" + task + "], reason = [" + reason + "]");
        // Checked on the calling thread before posting; a completed task is left untouched.
        if (task.getDownloadStatus() == DownloadStatus.COMPLETE) {
            Logger.log(TAG, "pauseDownloadTask() [ignore reason: COMPLETE] called with: task = [" + task + "] ");
            return;
        }
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    SliceWorker runner = findRunner(task);
                    // Set before stopping so the reason is on the task when the worker reports
                    // back.
                    task.setPauseReason(reason);
                    if (runner == null) {
                        pendingTasks.remove(task);
                        task.setDownloadStatus(DownloadStatus.PAUSE);
                        eventDispatcher.onStateChanged(DownloadStatus.PAUSE, task);
                    } else {
                        runner.stop(reason);
                    }
                    scheduleNext();
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    /**
     * 添加任务并开始
     *
     * @param task
     */
    @Override
    public void startDownloadTask(final DownloadTask task) {
        Logger.log(TAG, "startDownloadTask: " + task);
        // CREATE is reported immediately on the caller's thread, before the posted start runs.
        eventDispatcher.onStateChanged(DownloadStatus.CREATE, task);
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    dispatchResume(task, false);
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    /**
     * 恢复任务
     *
     * @param task
     * @param ignoreReason
     */
    @Override
    public void resumeDownloadTask(final DownloadTask task, final boolean ignoreReason) {
        Logger.log(TAG, "resumeDownloadTask() called with: task = [" + task + "]");
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    dispatchResume(task, ignoreReason);
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    /**
     * Decides whether a task may start under the current network. With ignoreReason true the
     * network check is skipped, even with no network. Otherwise it needs a network, and a
     * WIFI-only task may not start on MOBILE. Example: MOBILE with WIFI policy gives canStart
     * false, and the task is paused with NO_NETWORK.
     */
    private void dispatchResume(DownloadTask task, boolean ignoreReason) {
        Priority priority = task.getPriority();
        NetworkState state = networkMonitor.getNetworkState();
        boolean canStart = ignoreReason ? true : ((state != NetworkState.NO_NETWORK)
                && !((state == NetworkState.MOBILE) && (task.getNetworkPolicy() == NetworkPolicy.WIFI)));
        if (canStart) {
            if ((priority == Priority.HIGH) || hasRunnableSlot()) {
                startNow(task);
            } else {
                // No slot: the task is marked WAITING with no pause reason and appended to the
                // queue.
                task.setPauseReason(PauseReason.NONE);
                task.setDownloadStatus(DownloadStatus.WAITING);
                eventDispatcher.onStateChanged(DownloadStatus.WAITING, task);
                requeueLast(task);
                scheduleNext();
            }
        } else {
            task.setPauseReason(PauseReason.NO_NETWORK);
            task.setDownloadStatus(DownloadStatus.PAUSE);
            eventDispatcher.onStateChanged(DownloadStatus.PAUSE, task);
        }
    }

    /**
     * 重新下载任务并直接开始
     *
     * @param task
     */
    @Override
    public void restartDownloadTask(final DownloadTask task) {
        Logger.log(TAG, "restartDownloadTask() called with: task = [" + task + "]");
        // Mirrors removeDownloadTask: a running task is stopped with RESTART and reset in
        // onTaskStopped, and an idle task is reset and queued here.
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    SliceWorker runner = findRunner(task);
                    if (runner != null) {
                        runner.stop(PauseReason.RESTART);
                    } else {
                        pendingTasks.remove(task);
                        restartTask(task);
                    }
                    scheduleNext();
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    /**
     * Lets workers and other callers run code on the scheduler thread.
     */
    @Override
    public void post(Runnable runnable) {
        postTask(runnable);
    }

    @Override
    public void onTaskComplete(final SliceWorker worker, final DownloadTask task) {
        Logger.log(TAG, "onRunnerOk() called task = [" + task + "]");
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Releasing before scheduleNext frees the slot so the next queued task can
                    // start.
                    releaseRunner(worker);
                    scheduleNext();
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    @Override
    public void onTaskError(final SliceWorker worker, final DownloadTask task, final DownloadError error) {
        Logger.log(TAG, "onRunnerFailed() called task = [" + task + "], error = [" + error + "]");
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    releaseRunner(worker);
                    scheduleNext();
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    /**
     * Cancels the worker and drops it from runners; removing an entry already taken out by
     * findRunner has no effect.
     */
    private void releaseRunner(SliceWorker worker) {
        worker.cancel();
        runners.remove(worker);
    }

    @Override
    public void onTaskStopped(final SliceWorker worker, final DownloadTask task, final PauseReason reason) {
        Logger.log(TAG, "onRunnerPause() called task = [" + task + "], reason = [" + reason + "]");
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    releaseRunner(worker);
                    // NO_NETWORK stops only release the worker, since scheduleNext would return
                    // anyway. REMOVE deletes the task, RESTART resets and requeues it, and any
                    // other reason just frees the slot before scheduling.
                    if (reason != PauseReason.NO_NETWORK) {
                        if (reason == PauseReason.REMOVE) {
                            deleteTask(task);
                        } else if (reason == PauseReason.RESTART) {
                            restartTask(task);
                        }
                        scheduleNext();
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    /**
     * Network callbacks may arrive on any thread, so handling is posted. WIFI and QUEEN resume,
     * MOBILE pauses non-permitted work, NO_NETWORK pauses all, and other states are ignored.
     */
    @Override
    public void onNetworkSwitch(final NetworkState state) {
        postTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.log(TAG, "onNetworkSwitch: [" + state + "]");
                    if (state == NetworkState.NO_NETWORK) {
                        pauseAllForNoNetwork();
                    } else if ((state == NetworkState.WIFI) || (state == NetworkState.QUEEN)) {
                        resumeAllForWifi();
                    } else if (state == NetworkState.MOBILE) {
                        pauseForMobileNetwork();
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    /**
     * Orders by priority value ascending, and within equal priority by creation time, oldest
     * first.
     */
    private static class TaskComparator implements Comparator<DownloadTask> {
        @Override
        public int compare(DownloadTask task1, DownloadTask task2) {
            if (task1.getPriority() == task2.getPriority()) {
                if (task1.getCreateTime() > task2.getCreateTime()) {
                    return 1;
                } else if (task1.getCreateTime() == task2.getCreateTime()) {
                    return 0;
                } else {
                    return -1;
                }
            }
            // Different Priority constants with the same value compare as equal.
            int p1 = task1.getPriority().getValue();
            int p2 = task2.getPriority().getValue();
            if (p1 > p2) {
                return 1;
            } else if (p1 == p2) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
