package com.tencent.klevin.download.db;

import com.tencent.klevin.download.model.DownloadInfo;
import com.tencent.klevin.download.model.slice.SliceInfo;
import com.tencent.klevin.download.model.worker.DownloadTask;

import java.util.List;

public interface TaskDao extends ValueStore {

    DownloadTask findTask(DownloadInfo info);

    List<SliceInfo> findSlices(int taskId, long rangeLeft, long rangeRight);

    void deleteSlices(int taskId);

    void insertSlice(int taskId, SliceInfo slice);

    void insertSlices(int taskId, List<SliceInfo> slices);

    DownloadTask findTaskByUrl(String url);

    void deleteTask(int taskId);

    DownloadTask findTaskByName(String fileName);

    List<SliceInfo> listSlices(int taskId);

    List<DownloadTask> listActiveTasks();

    List<DownloadTask> listFinishedTasks();
}
