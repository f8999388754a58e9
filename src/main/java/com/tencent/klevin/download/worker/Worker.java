package com.tencent.klevin.download.worker;

import com.tencent.klevin.download.model.DownloadError;
import com.tencent.klevin.download.model.PauseReason;
import com.tencent.klevin.download.model.http.detect.DetectResult;
import com.tencent.klevin.download.model.slice.SliceInfo;

public interface Worker extends Runnable {
    interface StateListener {
        void onResult(Worker task, DownloadError error);
        void onStateChanged(int from, TaskStatus to);
    }

    interface ProgressListener {
        /**
         * Called when a slice of the task is updated.
         * @param taskId task id
         * @param slices slice
         */
        void onSliceUpdate(int taskId, SliceInfo slices);

        /**
         * Called when the downloaded size of the task changes.
         * @param taskId task id
         * @param downloadSize received bytes
         */
        void onProgress(int taskId, long downloadSize);
    }

    interface Resolver {
        SliceInfo resolve(Worker task, DetectResult msg, String url);
    }

    void setHandler(PauseReason reason);
    void setResolver(Resolver resolver);
    void setProgressListener(ProgressListener listener);
    void setStateListener(StateListener listener);

    void cancel();

    int getStatus();
    WorkerStats getTask();
    StringBuffer getLog();
}
