package com.tencent.klevin.download.worker;

import com.tencent.klevin.download.model.PauseReason;

interface SliceScheduler {
    void addSlice(DownloadTask slice);

    void setSliceActive(DownloadTask slice, boolean active);

    void stopSlice(DownloadTask slice, PauseReason reason);

    void removeSlice(DownloadTask slice);

    void completeSlice(DownloadTask slice);

    void post(Runnable runnable);
}
