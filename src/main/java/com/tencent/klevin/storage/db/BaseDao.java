package com.tencent.klevin.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * One table of a {@link BaseDbHelper}: create and drop, query, delete, and save an entity.
 * Nothing happens until {@link #init(BaseDbHelper)} has been called.
 */
public abstract class BaseDao<T extends BaseEntity> {

    protected BaseDbHelper dbHelper;

    public void init(BaseDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public abstract void createTable(SQLiteDatabase database);

    public abstract void dropTable(SQLiteDatabase database);

    protected abstract String getTableName();

    protected abstract String getIdColumn();

    protected abstract T fromCursor(Cursor cursor);

    protected abstract ContentValues toContentValues(T entity);

    protected List<T> query(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        List<T> list = new ArrayList<>();
        if (dbHelper == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().query(getTableName(), columns, selection, selectionArgs,
                    null, null, orderBy);
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            Log.e("KLEVINSDK_db", "query " + getTableName() + " failed", e);
        } finally {
            dbHelper.close(null, cursor);
        }
        return list;
    }

    protected int delete(String whereClause, String[] whereArgs) {
        if (dbHelper == null) {
            return 0;
        }
        try {
            return dbHelper.getWritableDatabase().delete(getTableName(), whereClause, whereArgs);
        } catch (Exception e) {
            Log.e("KLEVINSDK_db", "delete from " + getTableName() + " failed", e);
            return 0;
        }
    }

    /**
     * Inserts an entity that has no row yet and gives it the new row's id (-1 when the insert
     * fails, e.g. on a UNIQUE column); updates the row of an entity that has one.
     */
    public void save(T entity) {
        if (dbHelper == null || entity == null) {
            return;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (entity.getId() < 1) {
                entity.setId((int) db.insert(getTableName(), null, toContentValues(entity)));
            } else {
                db.update(getTableName(), toContentValues(entity), getIdColumn() + "=?",
                        new String[]{String.valueOf(entity.getId())});
            }
        } catch (Exception e) {
            Log.e("KLEVINSDK_db", "save to " + getTableName() + " failed", e);
        }
    }
}
