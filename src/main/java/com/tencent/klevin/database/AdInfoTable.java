/*
 * Holds the `ad_info` schema and the create/drop statements that `AdInfoDao` delegates to. The
 * table has more columns than the six `AdInfoDao` reads back; `loadTime` is written by it and used
 * for expiry.
 */
package com.tencent.klevin.database;

import android.database.sqlite.SQLiteDatabase;

public class AdInfoTable {
    /**
     * Also used by `KlevinDbHelper` as the key under which the `AdInfoDao` is registered.
     */
    public static String tableName = "ad_info";

    static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeated calls harmless when the table is already present.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "packageName TEXT," +
                "appName TEXT," +
                "imageUrl TEXT," +
                "downloadTrackUrls TEXT," +
                "installTrackUrls TEXT," +
                "requestId TEXT," +
                "posID LONG," +
                "loadTime TIMESTAMP," +
                "isPresent INTEGER," +
                "isCached INTEGER," +
                "extra1 TEXT," +
                "extra2 TEXT," +
                "extra3 TEXT)";
        db.execSQL(sql);
    }

    static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }
}
