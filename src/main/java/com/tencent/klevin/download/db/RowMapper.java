/*
 * Describes one query (table, columns, filter, order) and maps each cursor row to a result.
 */
package com.tencent.klevin.download.db;

import android.database.Cursor;

public interface RowMapper<R> {
    String getTableName();
    String[] getColumns();
    String getSelection();
    String[] getSelectionArgs();
    String getOrderBy();

    R mapRow(Cursor cursor);

    boolean isPresent(Cursor cursor);
}
