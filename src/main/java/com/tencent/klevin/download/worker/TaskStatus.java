/*
 * Immutable status value pairing a download status with an error or a pause reason; each
 * constructor sets at most one of the two and leaves the other null.
 */
package com.tencent.klevin.download.worker;

import com.tencent.klevin.download.model.DownloadError;
import com.tencent.klevin.download.model.DownloadStatus;
import com.tencent.klevin.download.model.PauseReason;

class TaskStatus {
    public final DownloadStatus status;
    public final DownloadError error;
    /**
     * Filled only by the PauseReason constructor; null otherwise.
     */
    public final PauseReason cancelReason;

    public TaskStatus(DownloadStatus s, DownloadError e) {
        status = s;
        error = e;
        cancelReason = null;
    }
    
    @Override
    public String toString() {
        return "status="+ status + ", error=" + error + ", cancelReason=" + cancelReason;
    }

    public TaskStatus(DownloadStatus s, PauseReason reason) {
        status = s;
        error = null;
        cancelReason = reason;
    }

    public TaskStatus(DownloadStatus s) {
        status = s;
        error = null;
        cancelReason = null;
    }
}
