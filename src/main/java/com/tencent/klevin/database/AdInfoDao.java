/*
 * Maps `AdInfoRecord` objects to rows of the `ad_info` table through the `BaseDao` hooks. Track
 * URL lists are stored as comma-joined text and split back into lists when read. Writes also store
 * `loadTime`, which `deleteExpired` compares against the clock to purge rows older than three
 * hours. `findByPackageName` returns the newest-listed match.
 */
package com.tencent.klevin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.tencent.klevin.storage.db.BaseDao;

public class AdInfoDao extends BaseDao<AdInfoRecord> {

    /**
     * The order is the read order: `fromCursor` reads indexes 0 to 5 sequentially, so reordering
     * these names reorders the fields it fills.
     */
    private String[] getColumns() {
        return new String[]{
                "id", "packageName", "appName", "imageUrl",
                "downloadTrackUrls", "installTrackUrls",
        };
    }

    @Override
    protected String getTableName() {
        return AdInfoTable.tableName;
    }

    @Override
    public void dropTable(SQLiteDatabase database) {
        AdInfoTable.dropTable(database);
    }

    public int deleteExpired() {
        // 删除3小时前加载的记录
        long expireThreshold = System.currentTimeMillis() - 3 * 60 * 60 * 1000;
        String selection = "loadTime<?";
        String[] selectionArgs = new String[]{String.valueOf(expireThreshold)};
        // Returns the number of rows `delete` removed; rows whose `loadTime` is not below the
        // threshold stay.
        return delete(selection, selectionArgs);
    }

    /**
     * Reverses `joinList`: null or empty gives an immutable empty list, and "a,b" gives [a, b].
     * `String.split` drops trailing empty pieces, so "a,," gives [a]. An entry that itself
     * contained a comma comes back as two entries.
     */
    private List<String> splitToList(String joinedString) {
        if (joinedString == null || joinedString.length() == 0) {
            return Collections.emptyList();
        }
        String[] target = joinedString.split(",");
        List<String> list = new ArrayList<>(target.length);
        list.addAll(Arrays.asList(target));
        return list;
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        AdInfoTable.createTable(database);
    }

    @Override
    protected AdInfoRecord fromCursor(Cursor cursor) {
        AdInfoRecord record = new AdInfoRecord();
        int index = 0;
        record.setId(cursor.getInt(index++));
        record.setPackageName(cursor.getString(index++));
        record.setAppName(cursor.getString(index++));
        record.setImageUrl(cursor.getString(index++));
        // Indexes 4 and 5 follow the `getColumns` order: `downloadTrackUrls`, then
        // `installTrackUrls`.
        record.setDownloadTrackUrls(splitToList(cursor.getString(index++)));
        record.setInstallTrackUrls(splitToList(cursor.getString(index++)));
        return record;
    }

    @Override
    protected ContentValues toContentValues(AdInfoRecord info) {
        ContentValues values = new ContentValues();
        // A null record yields empty values rather than throwing. `id` is never put, so inserted
        // rows get an autoincrement id.
        if (info == null) {
            return values;
        }
        values.put("packageName", info.getPackageName());
        values.put("appName", info.getAppName());
        values.put("imageUrl", info.getImageUrl());
        values.put("downloadTrackUrls", joinList(info.getDownloadTrackUrls()));
        values.put("installTrackUrls", joinList(info.getInstallTrackUrls()));
        values.put("loadTime", info.getLoadTime());
        return values;
    }

    /**
     * Null or empty gives "". For [a, b], the loop builds "a,b," and `deleteCharAt` drops the
     * trailing comma, giving "a,b".
     */
    private String joinList(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String str : list) {
            builder.append(str).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    public AdInfoRecord findByPackageName(String packageName) {
        return findByColumn("packageName", packageName);
    }

    private AdInfoRecord findByColumn(String key, String value) {
        String[] columns = getColumns();
        String selection = key + "=?";
        String[] selectionArgs = new String[]{value};
        List<AdInfoRecord> list = query(columns, selection, selectionArgs, null);
        // With several matches the last element of the query result is returned; null when nothing
        // matches.
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Override
    protected String getIdColumn() {
        return "id";
    }
}
