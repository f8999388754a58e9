/*
 * Persists download tasks, their slices and per-task header entries in SQLite while keeping loaded
 * and created tasks in an in-memory TreeMap keyed by id, filled from the whole task table on first
 * use. Tasks are built through the TaskFactory, pass through the TaskInterceptor, and write
 * changes back one column at a time via setValue, which re-inserts the whole row when it is
 * missing. Public methods synchronize on the DAO, so the map and database calls run one at a time;
 * slices are read and written straight from the database with no cache.
 */
package com.tencent.klevin.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.DownloadEnvironment;
import com.tencent.klevin.download.core.intercept.TaskInterceptor;
import com.tencent.klevin.download.core.slice.Slice;
import com.tencent.klevin.download.db.TaskTable.TaskColumn;
import com.tencent.klevin.download.model.DetectResult;
import com.tencent.klevin.download.model.DownloadError;
import com.tencent.klevin.download.model.DownloadInfo;
import com.tencent.klevin.download.model.DownloadStatus;
import com.tencent.klevin.download.model.DownloadType;
import com.tencent.klevin.download.model.PauseReason;
import com.tencent.klevin.download.model.Priority;
import com.tencent.klevin.download.worker.DownloadTask;
import com.tencent.klevin.download.worker.NetworkPolicy;
import com.tencent.klevin.download.worker.TaskFactory;
import com.tencent.klevin.storage.db.BaseDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 任务与分片的存储（tkd_download、tkd_download_slice、tkd_download_ext）。
 * 任务读出一次后留在内存中，同一个 id 总是同一个 DownloadTask 实例；任务的改动经 setValue 写回。
 */
final class DefaultTaskDao implements TaskDao {
    /**
     * The ? placeholders are filled from args(), so values are bound rather than spliced into the
     * SQL text.
     */
    private static final String SLICE_WHERE = SliceTable.SliceColumn.TASK_ID.columnName + "=?";
    private static final String EXT_WHERE = ExtTable.ExtColumn.TASK_ID.columnName + "=?";
    private static final String TASK_WHERE = TaskColumn.TASK_ID.columnName + "=?";

    private final DbHelper dbHelper;
    private final TaskFactory factory;
    private final TaskInterceptor interceptor;
    /**
     * Null until tasks() first runs; after that each id maps to the same DownloadTask for the life
     * of the DAO, since nothing removes entries.
     */
    private TreeMap<Integer, DownloadTask> tasks;

    /**
     * factory turns rows and DownloadInfo into tasks, and interceptor sees each of them before it
     * is stored or returned.
     */
    DefaultTaskDao(Context context, TaskFactory factory, TaskInterceptor interceptor) {
        this.dbHelper = new DbHelper(context);
        this.factory = factory;
        this.interceptor = interceptor;
    }

    private static final class DbHelper extends BaseDbHelper {
        DbHelper(Context context) {
            // The database is klevin_download.db at schema version 1, and only the application
            // context is handed to the helper.
            super(context.getApplicationContext(), "klevin_download.db", null, 1);
        }

        @Override
        protected void createTables(SQLiteDatabase db) {
            TaskTable.createTable(db);
            SliceTable.createTable(db);
            ExtTable.createTable(db);
        }

        /**
         * Both version hooks are empty, so a version change runs no migration here.
         */
        @Override
        protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        protected void downgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private SQLiteDatabase db() {
        // Every operation asks the helper for the writable database instead of holding one in a
        // field.
        return dbHelper.getWritableDatabase();
    }

    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // Numbers become their decimal text and null becomes the text null, e.g. args(7, 0L,
            // 99L) gives 7, 0 and 99.
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    // 第一次使用时读出全部任务
    private TreeMap<Integer, DownloadTask> tasks() {
        // Called only from synchronized methods, so the full load happens once and the map is
        // never filled twice.
        if (tasks == null) {
            tasks = new TreeMap<>();
            Cursor cursor = db().query(TaskTable.tableName, null, null, null, null, null, null);
            try {
                while (cursor.moveToNext()) {
                    DownloadTask task = readTask(cursor);
                    tasks.put(task.getTaskId(), task);
                }
            } finally {
                cursor.close();
            }
        }
        return tasks;
    }

    private static String text(Cursor c, TaskColumn column) {
        return c.getString(c.getColumnIndexOrThrow(column.columnName));
    }

    private static long number(Cursor c, TaskColumn column) {
        return c.getLong(c.getColumnIndexOrThrow(column.columnName));
    }

    private DownloadTask readTask(Cursor c) {
        int id = (int) number(c, TaskColumn.TASK_ID);
        // A stored code of 0 means no error and yields a null error detail below.
        int errorCode = (int) number(c, TaskColumn.ERROR_CODE);
        // Enum columns hold ordinals, so reordering NetworkPolicy, DownloadStatus, PauseReason or
        // DetectResult constants would misread stored rows, and an out-of-range value throws
        // ArrayIndexOutOfBoundsException; the package name is read from COOKIE and the category
        // from EXTRA, the same columns insertTask writes.
        DownloadTask task = factory.createBuilder(this, id, text(c, TaskColumn.URL))
                .withFileName(text(c, TaskColumn.FILE_NAME))
                .withFolderPath(text(c, TaskColumn.FOLDER_PATH))
                .withPackageName(text(c, TaskColumn.COOKIE))
                .withBusinessId(text(c, TaskColumn.BUSINESS_ID))
                .withPriority(Priority.fromIndex((int) number(c, TaskColumn.DOWNLOAD_PRIORITY)))
                .withNetworkPolicy(NetworkPolicy.values()[(int) number(c, TaskColumn.NETWORK_POLICY)])
                .withCategory(text(c, TaskColumn.EXTRA))
                .withFileSize(number(c, TaskColumn.FILE_SIZE))
                .withDownloadMode(DownloadType.fromIndex((int) number(c, TaskColumn.TYPE)))
                .withDownloadStatus(DownloadStatus.values()[(int) number(c, TaskColumn.STATUS)])
                .withRemoteFileSize(number(c, TaskColumn.REMOTE_FILE_SIZE))
                .withDownloadedSize(number(c, TaskColumn.DOWNLOAD_SIZE))
                .withProgress((int) number(c, TaskColumn.PROGRESS))
                .withPauseReason(PauseReason.values()[(int) number(c, TaskColumn.PAUSE_REASON)])
                .withErrorDetail(errorCode == 0 ? null : new DownloadError(errorCode, text(c, TaskColumn.ERROR_MSG)))
                .withCreateTime(number(c, TaskColumn.CREATE_TIME))
                .withDoneTime(number(c, TaskColumn.DONE_TIME))
                .withRemoteMd5(text(c, TaskColumn.REMOTE_MD5))
                .withEtag(text(c, TaskColumn.E_TAG))
                .withUniqueId(text(c, TaskColumn.UNIQUE_ID))
                .withTempFileName(text(c, TaskColumn.TEMP_FILE_NAME))
                .withDetectResult(DetectResult.values()[(int) number(c, TaskColumn.DETECT_RESULT)])
                .withRealPath(text(c, TaskColumn.REAL_PATH))
                .withRunPath(text(c, TaskColumn.RUN_PATH))
                .withStage((int) number(c, TaskColumn.STAGE))
                .withHost(text(c, TaskColumn.HOST))
                .withHeaders(readExtMap(id))
                .build();
        // The interceptor's result is what gets cached, so a replaced task is the one later
        // lookups return.
        return interceptor.intercept(task.getDownloadMode(), task);
    }

    private Map<String, String> readExtMap(int taskId) {
        Cursor cursor = db().query(ExtTable.tableName, null, EXT_WHERE, args(taskId), null, null, null);
        try {
            Map<String, String> map = new HashMap<>();
            while (cursor.moveToNext()) {
                // Reads by position rather than name, taking columns 2 and 3 as key and value, the
                // pair insertTask writes as EXT_KEY and EXT_MAP; a repeated key keeps the last
                // value.
                map.put(cursor.getString(2), cursor.getString(3));
            }
            // No rows gives null, matching insertTask, which writes no ext rows when headers are
            // null.
            return map.isEmpty() ? null : map;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes the task row and one ext row per header inside one transaction, so an exception
     * before commit rolls all of them back.
     */
    private void insertTask(DownloadTask task) {
        DownloadError error = task.getErrorDetail();
        ContentValues values = new ContentValues();
        values.put(TaskColumn.TASK_ID.columnName, task.getTaskId());
        values.put(TaskColumn.URL.columnName, task.getUrl());
        values.put(TaskColumn.FILE_NAME.columnName, task.getFileName());
        values.put(TaskColumn.FOLDER_PATH.columnName, task.getFolderPath());
        // The package name is kept in COOKIE and the category in EXTRA, and readTask reads those
        // same columns back, so both sides must change together.
        values.put(TaskColumn.COOKIE.columnName, task.getPackageName());
        values.put(TaskColumn.BUSINESS_ID.columnName, task.getBusinessId());
        values.put(TaskColumn.DOWNLOAD_PRIORITY.columnName, task.getPriority().ordinal());
        values.put(TaskColumn.NETWORK_POLICY.columnName, task.getNetworkPolicy().ordinal());
        values.put(TaskColumn.EXTRA.columnName, task.getCategory());
        values.put(TaskColumn.FILE_SIZE.columnName, task.getFileSize());
        values.put(TaskColumn.TYPE.columnName, task.getDownloadMode().ordinal());
        values.put(TaskColumn.STATUS.columnName, task.getDownloadStatus().ordinal());
        values.put(TaskColumn.DOWNLOAD_SIZE.columnName, task.getDownloadedSize());
        values.put(TaskColumn.PROGRESS.columnName, task.getProgress());
        values.put(TaskColumn.PAUSE_REASON.columnName, task.getPauseReason().ordinal());
        values.put(TaskColumn.ERROR_CODE.columnName, error == null ? 0 : error.errCode);
        values.put(TaskColumn.ERROR_MSG.columnName, error == null ? "" : error.detail);
        values.put(TaskColumn.CREATE_TIME.columnName, task.getCreateTime());
        values.put(TaskColumn.DONE_TIME.columnName, task.getDoneTime());
        values.put(TaskColumn.REMOTE_FILE_SIZE.columnName, task.getRemoteFileSize());
        values.put(TaskColumn.REMOTE_MD5.columnName, task.getRemoteMd5());
        values.put(TaskColumn.E_TAG.columnName, task.getEtag());
        values.put(TaskColumn.UNIQUE_ID.columnName, task.getUniqueId());
        values.put(TaskColumn.TEMP_FILE_NAME.columnName, task.getTempFileName());
        values.put(TaskColumn.DETECT_RESULT.columnName, task.getDetectResult().ordinal());
        values.put(TaskColumn.REAL_PATH.columnName, task.getRealPath());
        values.put(TaskColumn.RUN_PATH.columnName, task.getRunPath());
        values.put(TaskColumn.STAGE.columnName, task.getStage());
        values.put(TaskColumn.HOST.columnName, task.getHost());
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.insert(TaskTable.tableName, null, values);
            if (task.getHeaders() != null) {
                for (Map.Entry<String, String> entry : task.getHeaders().entrySet()) {
                    ContentValues ext = new ContentValues();
                    ext.put(ExtTable.ExtColumn.TASK_ID.columnName, String.valueOf(task.getTaskId()));
                    ext.put(ExtTable.ExtColumn.EXT_KEY.columnName, entry.getKey());
                    ext.put(ExtTable.ExtColumn.EXT_MAP.columnName, entry.getValue());
                    db.insert(ExtTable.tableName, null, ext);
                }
            }
            // Without this mark endTransaction rolls back, so a throw in the header loop also
            // discards the task row.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 新建一个任务并保存（默认目录取下载环境的 Context）
     */
    @Override
    public synchronized DownloadTask createTask(DownloadInfo info) {
        TreeMap<Integer, DownloadTask> all = tasks();
        // The next id is one above the highest cached id, and deleteTask leaves the map untouched,
        // so ids are not reused, e.g. ids 1, 2 and 5 give 6.
        int id = all.isEmpty() ? 1 : all.lastKey() + 1;
        DownloadTask task = factory.createTask(DownloadEnvironment.getInstance().getContext(), this, id, info);
        // A null from the factory is returned as is, without saving anything or using the id.
        if (task == null) {
            return null;
        }
        // The interceptor runs before insertTask, so both the stored row and the cached object are
        // its result.
        task = interceptor.intercept(task.getDownloadMode(), task);
        insertTask(task);
        all.put(id, task);
        return task;
    }

    // 按唯一标识查找，取最新的
    @Override
    public synchronized DownloadTask findTaskByUniqueId(String uniqueId) {
        DownloadTask found = null;
        for (DownloadTask task : tasks().values()) {
            // The loop does not stop at the first match: TreeMap iterates by ascending id, so the
            // last hit is the highest id, the newest task, and a null id matches nothing.
            if (uniqueId != null && uniqueId.equals(task.getUniqueId())) {
                found = task;
            }
        }
        return found;
    }

    // 按下载地址查找，取最新的
    @Override
    public synchronized DownloadTask findTaskByUrl(String url) {
        DownloadTask found = null;
        for (DownloadTask task : tasks().values()) {
            // Same ascending scan, so the highest matching id wins.
            if (url != null && url.equals(task.getUrl())) {
                found = task;
            }
        }
        return found;
    }

    // 全部任务
    @Override
    public synchronized List<DownloadTask> listAllTasks() {
        // A fresh list in id order holding the cached task instances themselves.
        return new ArrayList<>(tasks().values());
    }

    // 未完成（也未删除）的任务
    @Override
    public synchronized List<DownloadTask> listUnfinishedTasks() {
        List<DownloadTask> list = new ArrayList<>();
        for (DownloadTask task : tasks().values()) {
            DownloadStatus status = task.getDownloadStatus();
            // Every other status, including PAUSE and FAILED, counts as unfinished.
            if (status != DownloadStatus.COMPLETE && status != DownloadStatus.DELETE) {
                list.add(task);
            }
        }
        return list;
    }

    // 删除任务的记录；内存中的任务重新记录数值时再写入
    @Override
    public synchronized void deleteTask(int taskId) {
        // The task stays in the cached map, so the finders and list methods still return it.
        db().delete(TaskTable.tableName, TASK_WHERE, args(taskId));
        db().delete(ExtTable.tableName, EXT_WHERE, args(taskId));
        deleteSlices(taskId);
    }

    @Override
    public synchronized void setValue(int taskId, ValueType type, String key, Object value, boolean flushFirst) {
        try {
            ContentValues values = new ContentValues();
            // INT and LONG values go through Number and anything else becomes its string; a
            // non-Number given as INT or LONG throws ClassCastException, caught below.
            if (value == null) {
                values.putNull(key);
            } else if (type == ValueType.INT) {
                values.put(key, ((Number) value).intValue());
            } else if (type == ValueType.LONG) {
                values.put(key, ((Number) value).longValue());
            } else {
                values.put(key, String.valueOf(value));
            }
            // update returns the rows changed; 0 means the row is gone, as after deleteTask, and
            // if the task is still cached its whole current state is inserted instead of only this
            // column.
            if (db().update(TaskTable.tableName, values, TASK_WHERE, args(taskId)) == 0 && tasks().containsKey(taskId)) {
                insertTask(tasks().get(taskId));
            }
        } catch (Exception e) {
            // Failures are reported through KlevinManager and swallowed, so callers never see an
            // exception from a write.
            KlevinManager.reportException(e);
        }
    }

    @Override
    public synchronized List<Slice> listSlices(int taskId) {
        return querySlices(SLICE_WHERE, args(taskId));
    }

    @Override
    public synchronized List<Slice> findSlices(int taskId, long rangeLeft, long rangeRight) {
        // Only slices wholly inside the bounds are returned, e.g. with 0 and 999 a slice 500-1200
        // is left out.
        return querySlices(SLICE_WHERE + " AND " + SliceTable.SliceColumn.RANGE_LEFT.columnName + ">=? AND "
                + SliceTable.SliceColumn.RANGE_RIGHT.columnName + "<=?", args(taskId, rangeLeft, rangeRight));
    }

    private List<Slice> querySlices(String selection, String[] selectionArgs) {
        List<Slice> slices = new ArrayList<>();
        // Rows come back ordered by slice index and are read by each column's columnIndex rather
        // than by name.
        Cursor cursor = db().query(SliceTable.tableName, null, selection, selectionArgs, null, null,
                SliceTable.SliceColumn.SLICE_INDEX.columnName);
        try {
            while (cursor.moveToNext()) {
                // range_left holds the slice's saved start, so rebuilt slices resume from the last
                // stored progress.
                slices.add(new Slice(cursor.getInt(SliceTable.SliceColumn.SLICE_INDEX.columnIndex),
                        cursor.getLong(SliceTable.SliceColumn.RANGE_LEFT.columnIndex),
                        cursor.getLong(SliceTable.SliceColumn.RANGE_RIGHT.columnIndex)));
            }
        } finally {
            cursor.close();
        }
        return slices;
    }

    @Override
    public synchronized void deleteSlices(int taskId) {
        db().delete(SliceTable.tableName, SLICE_WHERE, args(taskId));
    }

    // 按 (task_id, index_id) 更新分片的进度，没有则插入
    @Override
    public synchronized void insertSlice(int taskId, Slice slice) {
        // Only the range is written on update, so task id and index act as the key.
        ContentValues values = new ContentValues();
        values.put(SliceTable.SliceColumn.RANGE_LEFT.columnName, slice.getStart());
        values.put(SliceTable.SliceColumn.RANGE_RIGHT.columnName, slice.getEnd());
        String where = SLICE_WHERE + " AND " + SliceTable.SliceColumn.SLICE_INDEX.columnName + "=?";
        // Repeated saves of the same slice overwrite its range instead of adding rows.
        if (db().update(SliceTable.tableName, values, where, args(taskId, slice.getIndex())) == 0) {
            values.put(SliceTable.SliceColumn.TASK_ID.columnName, taskId);
            values.put(SliceTable.SliceColumn.SLICE_INDEX.columnName, slice.getIndex());
            db().insert(SliceTable.tableName, null, values);
        }
    }

    @Override
    public synchronized void insertSlices(int taskId, List<Slice> slices) {
        // Old slices are dropped first, so any slice missing from the list is gone afterwards.
        deleteSlices(taskId);
        for (Slice slice : slices) {
            insertSlice(taskId, slice);
        }
    }
}
