package com.tencent.klevin.download.worker;

import com.tencent.klevin.download.model.DownloadError;
import com.tencent.klevin.download.model.PauseReason;
import com.tencent.klevin.download.core.net.DownloadRequest;
import com.tencent.klevin.download.core.slice.Slice;

public interface Worker extends Runnable {
    interface StateListener {
        void onResult(int workerId, TaskStatus result);
        void onError(Worker worker, DownloadError error);
    }

    interface ProgressListener {
        /**
         * Called when a slice of the task is updated.
         * @param taskId task id
         * @param slices slice
         */
        void onSliceUpdate(int taskId, Slice slices);

        /**
         * Called when the downloaded size of the task changes.
         * @param taskId task id
         * @param downloadSize received bytes
         */
        void onProgress(int taskId, long downloadSize);
    }

    interface Resolver {
        Slice resolve(Worker worker, DownloadRequest.Response response, String url);
    }

    void stopWorker(PauseReason reason);
    void setResolver(Resolver resolver);
    void setProgressListener(ProgressListener listener);
    void setStateListener(StateListener listener);

    void cancel();

    int getWorkerId();
    WorkerStats getStats();
    StringBuffer getLog();
}
