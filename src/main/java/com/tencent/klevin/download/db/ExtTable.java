/*
 * Defines the schema of the tkd_download_ext table, where each row holds a text key and value
 * tagged with a task id, and creates that table on a given SQLite database.
 */
package com.tencent.klevin.download.db;

import android.database.sqlite.SQLiteDatabase;

final class ExtTable {
    public enum ExtColumn {
        ID(0, "id"),
        TASK_ID(1, "task_id"),
        EXT_KEY(2, "ext_key"),
        EXT_MAP(3, "ext_value");

        final String columnName;
        ExtColumn(int index, String name) {
            this.columnName = name;
        }
    }

    static String tableName = "tkd_download_ext";

    static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS turns a repeat call into a no-op, so an existing table keeps whatever
        // schema it already has.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + ExtColumn.ID.columnName + " INTEGER PRIMARY KEY, "
                + ExtColumn.TASK_ID.columnName + " TEXT, "
                + ExtColumn.EXT_KEY.columnName + " TEXT, "
                + ExtColumn.EXT_MAP.columnName + " TEXT "
                + ");";
        db.execSQL(sql);
    }
}
