/*
 * Defines the main download-task table, tkd_download. The TaskColumn enum pairs each column name
 * with a position, and createTable builds one CREATE statement from those names. Each row holds a
 * task's request data (URL, cookie, referer, POST body, target paths), its expected and remote
 * file metadata, and its run state such as status, progress, pause reason, error and timestamps.
 * Other code can name a column through the enum instead of repeating its string.
 */
package com.tencent.klevin.download.db;

import android.database.sqlite.SQLiteDatabase;

public final class TaskTable {
    /**
     * Indices run from 0 to 37 in declaration order, and createTable lists columns 0 to 36 in that
     * same order, so in a table it creates each columnIndex equals the column's position.
     */
    public enum TaskColumn {
        /**
         * As an INTEGER PRIMARY KEY this column aliases the SQLite rowid, so the task id is also
         * the row key.
         */
        TASK_ID(0, "id"),
        URL(1, "url"),
        FILE_NAME(2, "file_name"),
        FOLDER_PATH(3, "folder_path"),
        COOKIE(4, "cookie"),
        REFERER(5, "referer"),
        PKG_NAME(6, "pkg_name"),
        BUSINESS_ID(7, "business_id"),
        DOWNLOAD_PRIORITY(8, "priority"),

        FILE_MD5(9, "c_file_md5"),
        NETWORK_POLICY(10, "network_policy"),
        EXTRA(11, "extra"),
        /**
         * FILE_SIZE and DOWNLOAD_SIZE default to 0 when an insert leaves them out; the other
         * numeric columns default to NULL.
         */
        FILE_SIZE(12, "c_file_size"),
        RETRY_URL(13, "retry_url"),

        TYPE(14, "task_type"),
        STATUS(15, "status"),
        DOWNLOAD_SIZE(16, "down_size"),
        PROGRESS(17, "progress"),
        PAUSE_REASON(18, "reason"),

        ERROR_CODE(19, "err_code"),
        ERROR_MSG(20, "err_msg"),
        CREATE_TIME(21, "create_time"),
        DONE_TIME(22, "done_time"),
        REMOTE_FILE_SIZE(23, "r_file_size"),
        REMOTE_MD5(24, "r_file_md5"),
        E_TAG(25, "e_tag"),
        UNIQUE_ID(26, "unique_id"),
        TEMP_FILE_NAME(27, "tmp_file_name"),
        DETECT_RESULT(28, "detect_result"),
        REAL_PATH(29, "real_path"),
        RUN_PATH(30, "run_path"),
        STAGE(31, "stage"),
        IS_POST(32, "is_post"),
        POST_DATA(33, "post_data"),
        SUMMARY(34, "summary"),
        HOST(35, "host"),
        EXT_MAP(36, "ext_map"),
        /**
         * TAIL is left out of the CREATE statement, so it names no stored column; its index, 37,
         * is one past the last column that exists.
         */
        TAIL(37, "tail_not_db_item");

        public final int columnIndex;
        public final String columnName;
        TaskColumn(int index, String name) {
            this.columnIndex = index;
            this.columnName = name;
        }
    }

    public static String tableName = "tkd_download";

    static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes this a no-op when the table already exists, so columns added here
        // reach only newly created databases.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + TaskColumn.TASK_ID.columnName + " INTEGER PRIMARY KEY, "
                + TaskColumn.URL.columnName + " TEXT, "
                + TaskColumn.FILE_NAME.columnName + " TEXT, "
                + TaskColumn.FOLDER_PATH.columnName + " TEXT, "
                + TaskColumn.COOKIE.columnName + " TEXT, "
                + TaskColumn.REFERER.columnName + " TEXT, "
                + TaskColumn.PKG_NAME.columnName + " TEXT, "
                + TaskColumn.BUSINESS_ID.columnName + " TEXT, "
                + TaskColumn.DOWNLOAD_PRIORITY.columnName + " INTEGER, "
                + TaskColumn.FILE_MD5.columnName + " TEXT, "
                + TaskColumn.NETWORK_POLICY.columnName + " INTEGER, "
                + TaskColumn.EXTRA.columnName + " TEXT, "
                + TaskColumn.FILE_SIZE.columnName + " LONG DEFAULT 0, "
                + TaskColumn.RETRY_URL.columnName + " TEXT, "
                + TaskColumn.TYPE.columnName + " INTEGER, "
                + TaskColumn.STATUS.columnName + " INTEGER, "
                + TaskColumn.DOWNLOAD_SIZE.columnName + " LONG DEFAULT 0, "
                + TaskColumn.PROGRESS.columnName + " INTEGER, "
                + TaskColumn.PAUSE_REASON.columnName + " INTEGER, "
                + TaskColumn.ERROR_CODE.columnName + " INTEGER, "
                + TaskColumn.ERROR_MSG.columnName + " TEXT, "
                + TaskColumn.CREATE_TIME.columnName + " LONG, "
                + TaskColumn.DONE_TIME.columnName + " LONG, "
                + TaskColumn.REMOTE_FILE_SIZE.columnName + " LONG, "
                + TaskColumn.REMOTE_MD5.columnName + " TEXT, "
                + TaskColumn.E_TAG.columnName + " TEXT, "
                + TaskColumn.UNIQUE_ID.columnName + " TEXT, "
                + TaskColumn.TEMP_FILE_NAME.columnName + " TEXT, "
                + TaskColumn.DETECT_RESULT.columnName + " INTEGER, "
                + TaskColumn.REAL_PATH.columnName + " TEXT, "
                + TaskColumn.RUN_PATH.columnName + " TEXT, "
                + TaskColumn.STAGE.columnName + " INTEGER, "
                + TaskColumn.IS_POST.columnName + " INTEGER, "
                + TaskColumn.POST_DATA.columnName + " TEXT, "
                + TaskColumn.SUMMARY.columnName + " TEXT, "
                + TaskColumn.HOST.columnName + " TEXT, "
                + TaskColumn.EXT_MAP.columnName + " TEXT"
                + ");";
        db.execSQL(sql);
    }
}
