/*
 * Defines the `web_template` schema and a `Column` enum whose names and indexes `WebTemplateDao`
 * shares for writing and reading. The create and drop statements are called through that DAO by
 * `KlevinDbHelper`.
 */
package com.tencent.klevin.database;

import android.database.sqlite.SQLiteDatabase;

public class WebTemplateTable {
    static String tableName = "web_template";

    /**
     * Each index is the column's position in the DAO's query column list, not a value taken from
     * the schema.
     */
    public enum Column {
        ID(0, "id"),
        URL(1, "url"),
        CONTENT(2, "content"),
        ETAG(3, "etag"),
        CONTENT_SIZE(4, "contentSize");

        public final int index;
        public final String columnName;

        Column(int index, String columnName) {
            this.index = index;
            this.columnName = columnName;
        }
    }

    static void createTable(SQLiteDatabase db) {
        // url is UNIQUE NOT NULL, so a second template with the same URL is rejected; `content` is
        // required, and `contentSize` defaults to 0.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "(" +
                Column.ID.columnName + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Column.URL.columnName + " TEXT UNIQUE NOT NULL," +
                Column.CONTENT.columnName + " TEXT NOT NULL," +
                Column.ETAG.columnName + " TEXT," +
                Column.CONTENT_SIZE.columnName + " LONG NOT NULL DEFAULT 0" +
                ")";
        db.execSQL(sql);
    }

    static void dropTable(SQLiteDatabase db) {
        final String sql = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(sql);
    }
}
