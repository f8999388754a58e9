/*
 * Holds the `fullLink_template` schema and the create/drop statements that `FullLinkDao` delegates
 * to. The column order here matches the order `FullLinkDao` lists its columns in.
 */
package com.tencent.klevin.database;

import android.database.sqlite.SQLiteDatabase;

public class FullLinkTable {

    public static String tableName = "fullLink_template";

    static void createTable(SQLiteDatabase db) {
        // msgtimestamp and `nanoTime` are NOT NULL, and `nanoTime` is UNIQUE, so a repeated
        // `nanoTime` makes an insert fail.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "msgtimestamp TIMESTAMP NOT NULL," +
                "module TEXT," +
                "requestId TEXT," +
                "cmd TEXT," +
                "resultCode TEXT," +
                "errMsg TEXT," +
                "param TEXT," +
                "logLevel INTEGER," +
                "message TEXT," +
                "reportState TEXT," +
                "costTime INTEGER," +
                "posId LONG," +
                "adCount INTEGER," +
                "adRewardTrigger INTEGER," +
                "nanoTime TEXT UNIQUE NOT NULL)";
        db.execSQL(sql);
    }

    static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }
}
