/*
 * Runs one download attempt for a DownloadTask with DownloadWorkers that run on the task executor
 * and share one DownloadFileWriter on the temp file. A fresh run starts a single detect worker;
 * its response reaches resolve, which records size and range support, splits the file, stores the
 * slices through TaskDao and launches workers for the other slices. Worker reports arrive through
 * synchronized callbacks, and the stopped flag turns them into no-ops once the run has ended. The
 * run ends through complete, fail or stop, each updating the task, firing the CallbackDispatcher
 * and passing the outcome to the scheduler Listener on the executor.
 */
package com.tencent.klevin.download.worker;

import com.tencent.klevin.download.core.DownloadComponents;
import com.tencent.klevin.download.core.io.DownloadFileWriter;
import com.tencent.klevin.download.core.net.DownloadRequest;
import com.tencent.klevin.download.core.slice.Slice;
import com.tencent.klevin.download.db.TaskDao;
import com.tencent.klevin.download.model.DetectResult;
import com.tencent.klevin.download.model.DownloadError;
import com.tencent.klevin.download.model.DownloadStatus;
import com.tencent.klevin.download.model.PauseReason;
import com.tencent.klevin.download.util.DownloadUtils;
import com.tencent.klevin.download.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个任务的一次运行：探测文件并切片，每个分片一个 DownloadWorker，汇总进度，
 * 全部完成后把临时文件改名为目标文件。存有分片且临时文件还在时从分片继续（断点续传）。
 */
final class SliceRunner implements SliceWorker, Worker.StateListener, Worker.ProgressListener, Worker.Resolver {
    private static final String TAG = "KLEVINSDK_DOWNLOAD::SliceRunner";
    // 切片规则：每片至少 1MB，最多 3 片
    static final long MIN_SLICE_SIZE = 1024 * 1024;
    static final int MAX_SLICE_COUNT = 3;

    private final DownloadTask task;
    private final DownloadComponents components;
    private final TaskDao taskDao;
    private final List<Slice> slices;
    private final List<DownloadWorker> workers = new ArrayList<>();
    private final File tempFile;
    /**
     * Non-null only between a successful open in start and the first closeFile, which resets it to
     * null.
     */
    private DownloadFileWriter fileWriter;
    private Listener listener;
    /**
     * Seeded in start from the saved slices when resuming, then raised by every onProgress delta.
     */
    private long downloadedSize;
    // 已暂停、失败或完成：之后 worker 的结果不再处理
    private boolean stopped;

    /**
     * Copies the list so changes made here never reach the caller's list; a null list means start
     * cannot resume.
     */
    SliceRunner(DownloadTask task, List<Slice> slices, DownloadComponents components, TaskDao taskDao) {
        this.task = task;
        this.components = components;
        this.taskDao = taskDao;
        this.slices = slices == null ? new ArrayList<Slice>() : new ArrayList<>(slices);
        this.tempFile = new File(task.getFolderPath(), task.getTempFileName());
    }

    static List<Slice> split(long length) {
        // count is length / 1MB clamped to 1..3, and the last slice takes the remainder. Example:
        // 10485760 bytes give size 3495253 and ranges 0-3495252, 3495253-6990505 and
        // 6990506-10485759; 512000 bytes give one slice 0-511999.
        int count = (int) Math.max(1, Math.min(MAX_SLICE_COUNT, length / MIN_SLICE_SIZE));
        long size = length / count;
        List<Slice> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            list.add(new Slice(i, i * size, i == count - 1 ? length - 1 : (i + 1) * size - 1));
        }
        return list;
    }

    /**
     * 开始运行
     */
    @Override
    public synchronized void start() {
        // Resume needs saved slices, the temp file still on disk, a known total size and range
        // support; missing any one forces a full restart.
        boolean resume = !slices.isEmpty() && tempFile.exists() && task.getRemoteFileSize() > 0
                && task.getDetectResult() == DetectResult.SUPPORT_RESUME;
        Logger.debug(TAG, "[START] TASK_ID=[" + task.getTaskId() + "], resume=[" + resume + "], slices=" + slices);
        task.setPauseReason(PauseReason.NONE);
        task.setErrorDetail(null);
        task.setDownloadStatus(DownloadStatus.START);
        components.getCallbackDispatcher().onStateChanged(DownloadStatus.START, task);
        // A restart drops the in-memory slices, the stored slices and the old temp file, so no
        // stale bytes mix with the new download.
        if (!resume) {
            slices.clear();
            taskDao.deleteSlices(task.getTaskId());
            tempFile.delete();
        }
        try {
            fileWriter = new DownloadFileWriter(tempFile);
        } catch (IOException e) {
            fail(new DownloadError(-300009, e.toString()));
            return;
        }
        if (!resume) {
            // One worker with no slice and detect on; splitting waits for resolve.
            startWorker(task.getUrl(), null, true);
            return;
        }
        long left = 0;
        for (Slice slice : slices) {
            // Sums getLength() over every saved slice, done or not, clamped at zero. Example:
            // remote size 3145728 and lengths 0, 524288 and 1048576 give left 1572864, so
            // downloadedSize starts at 1572864.
            left += Math.max(0, slice.getLength());
            if (!slice.isDone()) {
                startWorker(task.getUrl(), slice, false);
            }
        }
        downloadedSize = task.getRemoteFileSize() - left;
        // No unfinished slice means no worker will ever report, so the run finishes here.
        if (workers.isEmpty()) {
            complete();
        }
    }

    /**
     * Only the detect worker gets the resolver role. The worker joins the list before it is
     * submitted, and callbacks from other threads wait on this monitor, so even a fast report
     * finds it.
     */
    private void startWorker(String url, Slice slice, boolean detect) {
        DownloadWorker worker = new DownloadWorker(url, task, components, fileWriter, slice, detect);
        worker.setStateListener(this);
        worker.setProgressListener(this);
        if (detect) {
            worker.setResolver(this);
        }
        workers.add(worker);
        components.getTaskExecutor().execute(worker);
    }

    /**
     * 探测请求的响应：记下文件大小，支持 Range 时切片并为其余分片启动 worker，返回探测 worker 自己写的分片
     */
    @Override
    public synchronized Slice resolve(Worker worker, DownloadRequest.Response response, String url) {
        // A null header value throws inside toLong and, like a non-number, gives -1, which takes
        // the unknown-length path below.
        long length = DownloadUtils.toLong(response.getHeader("Content-Length"));
        task.setEtag(response.getHeader("ETag"));
        // Ranges need both a positive length and Accept-Ranges equal to bytes, ignoring case.
        boolean ranges = length > 0 && "bytes".equalsIgnoreCase(response.getHeader("Accept-Ranges"));
        task.setDetectResult(ranges ? DetectResult.SUPPORT_RESUME : DetectResult.NON_SUPPORT_RESUME);
        if (length <= 0) {
            // 长度未知：读到流结束
            return null;
        }
        task.setRemoteFileSize(length);
        // Without ranges there is one slice 0..length-1, so the loop starts nothing and the detect
        // worker reads everything. Example: 5242880 bytes with ranges give three slices and two
        // extra workers.
        slices.addAll(ranges ? split(length) : Collections.singletonList(new Slice(0, 0, length - 1)));
        taskDao.insertSlices(task.getTaskId(), slices);
        // Slice 0 stays with the detect worker. The others join the list before resolve returns,
        // so onResult cannot see the list empty while they still run; a run already stopped
        // launches none.
        for (int i = 1; i < slices.size() && !stopped; i++) {
            startWorker(url, slices.get(i), false);
        }
        return slices.get(0);
    }

    @Override
    public synchronized void onSliceUpdate(int workerId, Slice slice) {
        // Persists each slice report so a later start can resume from it.
        if (!stopped) {
            taskDao.insertSlice(task.getTaskId(), slice);
        }
    }

    @Override
    public synchronized void onProgress(int workerId, long size) {
        if (stopped) {
            return;
        }
        // size is a delta, not a total: two reports of 65536 add 131072. Every call fires
        // PROGRESS, but the status is set only on the first.
        downloadedSize += size;
        task.setDownloadedSize(downloadedSize);
        if (task.getDownloadStatus() != DownloadStatus.PROGRESS) {
            task.setDownloadStatus(DownloadStatus.PROGRESS);
        }
        components.getCallbackDispatcher().onStateChanged(DownloadStatus.PROGRESS, task);
    }

    @Override
    public synchronized void onResult(int workerId, TaskStatus result) {
        if (stopped) {
            return;
        }
        if (result.status == DownloadStatus.FAILED) {
            fail(result.error);
        } else if (result.status == DownloadStatus.COMPLETE) {
            // Breaks right after remove, since continuing the for-each would throw
            // ConcurrentModificationException. Statuses other than FAILED and COMPLETE are
            // ignored.
            for (DownloadWorker worker : workers) {
                if (worker.getWorkerId() == workerId) {
                    workers.remove(worker);
                    break;
                }
            }
            if (workers.isEmpty()) {
                complete();
            }
        }
    }

    // 分片响应不符（非 206、Content-Range 或长度不对）
    @Override
    public synchronized void onError(Worker worker, DownloadError error) {
        if (!stopped) {
            Logger.debug(TAG, "[SLICE_ERR] " + worker.getLog());
            fail(error);
        }
    }

    private void complete() {
        // Set before anything else so late worker reports are ignored.
        stopped = true;
        // Closed before the rename so this writer no longer holds the temp file.
        closeFile();
        File file = new File(task.getFilePath());
        file.delete();
        if (!tempFile.renameTo(file)) {
            fail(new DownloadError(-300001, "rename " + tempFile + " failed"));
            return;
        }
        taskDao.deleteSlices(task.getTaskId());
        // An unknown-length download learns its size only here, from the onProgress total.
        if (task.getRemoteFileSize() <= 0) {
            task.setRemoteFileSize(downloadedSize);
            task.setDownloadedSize(downloadedSize);
        }
        task.setDoneTime(DownloadUtils.currentTime());
        task.setDownloadStatus(DownloadStatus.COMPLETE);
        components.getCallbackDispatcher().onStateChanged(DownloadStatus.COMPLETE, task);
        notifyListener(null, null);
    }

    private void fail(DownloadError error) {
        Logger.warn(TAG, "[FAILED] TASK_ID=[" + task.getTaskId() + "], error=[" + error + "]");
        stopped = true;
        // The temp file and stored slices are kept, so a later start may still resume.
        for (DownloadWorker worker : workers) {
            worker.stopWorker(PauseReason.NONE);
        }
        closeFile();
        task.setErrorDetail(error);
        task.setDownloadStatus(DownloadStatus.FAILED);
        components.getCallbackDispatcher().onStateChanged(DownloadStatus.FAILED, task);
        notifyListener(error, null);
    }

    /**
     * 中止：REMOVE、RESTART 由调度器删除或重启任务，其他原因为暂停
     */
    @Override
    public synchronized void stop(PauseReason reason) {
        boolean schedulerAction = reason == PauseReason.REMOVE || reason == PauseReason.RESTART;
        // After the run has ended, pauses are dropped but REMOVE and RESTART still reach the
        // listener so the scheduler can act on a finished or failed task.
        if (stopped) {
            if (schedulerAction) {
                notifyListener(null, reason);
            }
            return;
        }
        stopped = true;
        for (DownloadWorker worker : workers) {
            worker.stopWorker(reason);
        }
        closeFile();
        // REMOVE and RESTART leave the task state and callbacks to the scheduler.
        if (!schedulerAction) {
            task.setPauseReason(reason);
            task.setDownloadStatus(DownloadStatus.PAUSE);
            components.getCallbackDispatcher().onStateChanged(DownloadStatus.PAUSE, task);
        }
        notifyListener(null, reason);
    }

    // 在线程池中回调调度器：调度器可能正遍历它的运行列表
    private void notifyListener(final DownloadError error, final PauseReason reason) {
        // Read once; with no listener the outcome is not forwarded. A reason is checked before an
        // error, and neither means completion.
        final Listener l = listener;
        if (l == null) {
            return;
        }
        components.getTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (reason != null) {
                    l.onTaskStopped(SliceRunner.this, task, reason);
                } else if (error != null) {
                    l.onTaskError(SliceRunner.this, task, error);
                } else {
                    l.onTaskComplete(SliceRunner.this, task);
                }
            }
        });
    }

    private void closeFile() {
        DownloadFileWriter writer = fileWriter;
        // Nulled before closing so later calls from complete, fail, stop or cancel do nothing; a
        // close error is only logged.
        fileWriter = null;
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                Logger.warn(TAG, "close " + tempFile + ": " + e);
            }
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 释放：结束所有 worker
     */
    @Override
    public synchronized void cancel() {
        // Unlike stop, this changes no task state and notifies nobody; it only halts and drops
        // every worker and closes the file.
        stopped = true;
        for (DownloadWorker worker : workers) {
            worker.cancel();
        }
        workers.clear();
        closeFile();
    }

    @Override
    public DownloadTask getTask() {
        return task;
    }
}
