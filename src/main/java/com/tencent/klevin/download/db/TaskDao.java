/*
 * Declares persistence operations for download tasks and their slices, keyed by integer task id.
 * It also inherits setValue from ValueStore for writing a single typed field of a task.
 */
package com.tencent.klevin.download.db;

import com.tencent.klevin.download.model.DownloadInfo;
import com.tencent.klevin.download.core.slice.Slice;
import com.tencent.klevin.download.worker.DownloadTask;

import java.util.List;

public interface TaskDao extends ValueStore {

    DownloadTask createTask(DownloadInfo info);

    List<Slice> findSlices(int taskId, long rangeLeft, long rangeRight);

    void deleteSlices(int taskId);

    void insertSlice(int taskId, Slice slice);

    void insertSlices(int taskId, List<Slice> slices);

    DownloadTask findTaskByUniqueId(String uniqueId);

    void deleteTask(int taskId);

    DownloadTask findTaskByUrl(String url);

    List<Slice> listSlices(int taskId);

    List<DownloadTask> listAllTasks();

    List<DownloadTask> listUnfinishedTasks();
}
