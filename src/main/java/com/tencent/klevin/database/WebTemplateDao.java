/*
 * Maps `WebTemplate` objects to the `web_template` table, using the `Column` enum for both column
 * names and cursor read indexes. `findByUrl` is the lookup, returning the single row for a URL or
 * null.
 */
package com.tencent.klevin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

import com.tencent.klevin.database.WebTemplateTable.Column;
import com.tencent.klevin.storage.db.BaseDao;

public class WebTemplateDao extends BaseDao<WebTemplate> {

    /**
     * The order must equal each `Column.index`, since `fromCursor` reads by those indexes from a
     * query built with this list.
     */
    private String[] getColumns() {
        return new String[]{
                Column.ID.columnName, Column.URL.columnName,
                Column.CONTENT.columnName, Column.ETAG.columnName,
                Column.CONTENT_SIZE.columnName
        };
    }

    @Override
    protected String getTableName() {
        return WebTemplateTable.tableName;
    }

    @Override
    public void dropTable(SQLiteDatabase database) {
        WebTemplateTable.dropTable(database);
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        WebTemplateTable.createTable(database);
    }

    @Override
    protected String getIdColumn() {
        return Column.ID.columnName;
    }

    @Override
    protected WebTemplate fromCursor(Cursor cursor) {
        int id = cursor.getInt(Column.ID.index);
        String url = cursor.getString(Column.URL.index);
        String content = cursor.getString(Column.CONTENT.index);
        String etag = cursor.getString(Column.ETAG.index);
        long contentSize = cursor.getLong(Column.CONTENT_SIZE.index);
        return new WebTemplate(id, url, content, etag, contentSize);
    }

    @Override
    protected ContentValues toContentValues(WebTemplate template) {
        // Only the four data columns are put; `id` is left to the table.
        ContentValues values = new ContentValues();
        // id是自增长字段由插入或更新操作决定
        values.put(Column.URL.columnName, template.getUrl());
        values.put(Column.CONTENT.columnName, template.getContent());
        values.put(Column.ETAG.columnName, template.getEtag());
        values.put(Column.CONTENT_SIZE.columnName, template.getContentSize());
        return values;
    }

    public WebTemplate findByUrl(String url) {
        // Null or empty returns null without a query.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // `Column.URL` concatenates as its enum name "URL"; SQLite column names are
        // case-insensitive, so it matches the `url` column.
        List<WebTemplate> templates = query(getColumns(), Column.URL + "=?", new String[]{url}, null);
        // `url` is UNIQUE in the table, so at most one row can match.
        return templates != null && templates.size() > 0 ? templates.get(0) : null;
    }

}
