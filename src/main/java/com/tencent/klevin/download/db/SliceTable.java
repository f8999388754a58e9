/*
 * Defines the schema of tkd_download_slice and creates that table; each row records one byte range
 * of a task through its slice index and its left and right bounds.
 */
package com.tencent.klevin.download.db;

import android.database.sqlite.SQLiteDatabase;

class SliceTable {
    public enum SliceColumn {
        ID(0, "id"),
        TASK_ID(1, "task_id"),
        SLICE_INDEX(2, "index_id"),
        RANGE_LEFT(3, "range_left"),
        RANGE_RIGHT(4, "RANGE_RIGHT");

        public final int columnIndex;
        public final String columnName;
        SliceColumn(int index, String name) {
            this.columnIndex = index;
            this.columnName = name;
        }
    }

    static String tableName = "tkd_download_slice";

    static void createTable(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids from being reused, and the LONG type name holds no SQLite
        // affinity keyword, so those columns get NUMERIC affinity and whole numbers are stored as
        // integers.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + SliceColumn.ID.columnName + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SliceColumn.TASK_ID.columnName + " INTEGER, "
                + SliceColumn.SLICE_INDEX.columnName + " INTEGER, "
                + SliceColumn.RANGE_LEFT.columnName + " LONG, "
                + SliceColumn.RANGE_RIGHT.columnName + " LONG"
                + ");";
        db.execSQL(sql);
    }
}
