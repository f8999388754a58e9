/*
 * Persists log-report message items, each with an optional position, in `fullLink_template`, keyed
 * by a unique `nanoTime` string. `insertAll` batch-inserts the records not yet marked reported
 * inside one transaction. It flags each record as reported and restores the flags if the batch
 * fails. `fromCursor` rebuilds stored rows already marked reported, so re-inserting a loaded list
 * adds nothing. Rows are removed by one `nanoTime` or by a list through an IN clause.
 */
package com.tencent.klevin.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.tencent.klevin.storage.db.BaseDao;

public class FullLinkDao extends BaseDao<FullLinkRecord> {

    /**
     * This order fixes both the cursor indexes `fromCursor` and `readPosition` use (`costTime` at
     * 11, positions at 12–14, `nanoTime` at 15) and the placeholder numbers 1 to 16 in
     * `buildInsertSql`.
     */
    private String[] getColumns() {
        return new String[]{
                "id", "msgtimestamp", "module", "requestId",
                "cmd", "resultCode", "errMsg", "param",
                "logLevel", "message", "reportState", "costTime",
                "posId", "adCount", "adRewardTrigger", "nanoTime"
        };
    }

    @Override
    protected String getTableName() {
        return FullLinkTable.tableName;
    }

    public List<FullLinkRecord> queryAll() {
        // No selection or arguments, so every row is returned.
        return query(getColumns(), null, null, null);
    }

    /**
     * Two records with `nanoTime` "12" and "34" give "nanoTime in ('12','34')". Callers pass a
     * non-empty list; `deleteByEntries` checks this.
     */
    private String buildNanoTimeClause(List<FullLinkRecord> linkRecords) {
        StringBuilder builder = new StringBuilder();
        builder.append("nanoTime");
        builder.append(" in ");
        builder.append('(');
        for (FullLinkRecord record : linkRecords) {
            // 转义单引号，避免拼接出错误的 SQL
            builder.append("'").append(String.valueOf(record.getNanoTime()).replace("'", "''")).append("'").append(",");
        }
        // Overwrites the trailing comma after the last value with the closing parenthesis.
        builder.setCharAt(builder.length() - 1, ')');
        return builder.toString();
    }

    @Override
    public void dropTable(SQLiteDatabase database) {
        FullLinkTable.dropTable(database);
    }

    /**
     * Reads fixed indexes rather than the running index, so it works regardless of where
     * `fromCursor` calls it.
     */
    private Sspservice.Position readPosition(Cursor cursor) {
        Sspservice.Position position = new Sspservice.Position();
        position.posId = cursor.getLong(12);
        position.adCount = cursor.getInt(13);
        position.adRewardTrigger = cursor.getInt(14);
        return position;
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        FullLinkTable.createTable(database);
    }

    @Override
    protected FullLinkRecord fromCursor(Cursor cursor) {
        // Fields are read with a running index from 0 (`id`) through 11 (`costTime`), matching
        // `getColumns`; `nanoTime` is read at its fixed index 15.
        FullLinkRecord linkRecord = new FullLinkRecord();
        int index = 0;
        linkRecord.setId(cursor.getInt(index++));
        Logreport.MsgItem item = new Logreport.MsgItem();
        item.msgTimestamp = cursor.getLong(index++);
        item.module = cursor.getString(index++);
        item.requestId = cursor.getString(index++);
        item.cmd = cursor.getString(index++);
        item.resultCode = cursor.getString(index++);
        item.errMsg = cursor.getString(index++);
        item.param = cursor.getString(index++);
        item.logLevel = cursor.getInt(index++);
        item.message = cursor.getString(index++);
        item.reportState = cursor.getString(index++);
        item.positions = readPosition(cursor);
        item.costTime = cursor.getInt(index);
        linkRecord.setMsgItem(item);
        linkRecord.setNanoTime(cursor.getString(15));
        // A row loaded from the table is already stored, so marking it reported makes `insertAll`
        // skip it.
        linkRecord.setReported(true);
        return linkRecord;
    }

    /**
     * Returns how many rows were inserted. It returns 0 for a missing helper or an empty or null
     * list, and also when any insert fails, because the whole batch is then rolled back.
     */
    public int insertAll(List<FullLinkRecord> linkRecords) {
        int successCount = 0;
        if (dbHelper == null || linkRecords == null || linkRecords.size() <= 0) {
            return successCount;
        }
        String tableName = getTableName();
        String[] columns = getColumns();
        // For this table: "INSERT INTO fullLink_template(id, msgtimestamp, …,
        // nanoTime)values(?,…,?)" with 16 placeholders.
        String sql = buildInsertSql(tableName, columns);

        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        // Holds only the records whose flag this call set, so the catch block can restore exactly
        // those.
        List<FullLinkRecord> flagged = new ArrayList<>();
        try {
            db = dbHelper.getWritableDatabase();
            // Compiled once and reused for every row; `clearBindings` resets it between rows.
            statement = db.compileStatement(sql);
            db.beginTransaction();
            for (FullLinkRecord linkRecord : linkRecords) {
                // Null records, ones without a message item, and ones already reported (including
                // rows read back by `fromCursor`) are skipped.
                if (linkRecord == null || linkRecord.isReported() || linkRecord.getMsgItem() == null) {
                    continue;
                }
                // The flag is set before inserting so a later call with the same list does not
                // insert this record again.
                linkRecord.setReported(true);
                flagged.add(linkRecord);
                Logreport.MsgItem item = linkRecord.getMsgItem();
                // After clearing, unbound placeholders insert NULL. Placeholder 1 (`id`) is never
                // bound, so SQLite assigns the autoincrement id.
                statement.clearBindings();
                // Starts at 2 because placeholder 1 belongs to the `id` column.
                int index = 2;
                statement.bindLong(index++, item.msgTimestamp);
                statement.bindString(index++, item.module);
                statement.bindString(index++, item.requestId);
                statement.bindString(index++, item.cmd);
                statement.bindString(index++, item.resultCode);
                statement.bindString(index++, item.errMsg);
                statement.bindString(index++, item.param);
                statement.bindLong(index++, item.logLevel);
                statement.bindString(index++, item.message);
                statement.bindString(index++, item.reportState);
                statement.bindLong(index++, item.costTime);
                // Without a position, these three placeholders stay unbound and insert NULL.
                if (item.positions != null) {
                    Sspservice.Position position = item.positions;
                    statement.bindLong(index++, position.posId);
                    statement.bindLong(index++, position.adCount);
                    statement.bindLong(index++, position.adRewardTrigger);
                }
                // Always bound to the last placeholder. On Android, `bindString` throws on a null
                // value, and a duplicate `nanoTime` fails the UNIQUE constraint; either ends the
                // batch in the catch block.
                statement.bindString(16, linkRecord.getNanoTime());
                statement.executeInsert();
                successCount += 1;
            }
            // Marked successful only after every row, so the `endTransaction` in finally commits
            // all rows or none.
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            Log.e("FullLinkTableHelper", " insert to " + tableName + " failed", e);
            // 事务已回滚：没有一条记录写入
            successCount = 0;
            // Clearing the flags lets these records be retried by a later `insertAll`.
            for (FullLinkRecord linkRecord : flagged) {
                linkRecord.setReported(false);
            }
        } finally {
            if (statement != null) {
                statement.close();
            }
            // The statement is closed and the transaction ended before the helper's close call.
            endTransactionSafely(db, tableName);
            dbHelper.close(db, null);
        }
        return successCount;
    }

    @Override
    protected ContentValues toContentValues(FullLinkRecord linkRecord) {
        // Without a message item, only `nanoTime` is put.
        ContentValues values = new ContentValues();
        if (linkRecord.getMsgItem() != null) {
            Logreport.MsgItem item = linkRecord.getMsgItem();
            values.put("msgtimestamp", item.msgTimestamp);
            values.put("module", item.module);
            values.put("requestId", item.requestId);
            values.put("cmd", item.cmd);
            values.put("resultCode", item.resultCode);
            values.put("errMsg", item.errMsg);
            values.put("param", item.param);
            values.put("logLevel", item.logLevel);
            values.put("message", item.message);
            values.put("reportState", item.reportState);
            // A null position leaves the three position columns out of the values.
            putPosition(item.positions, values);
            values.put("costTime", item.costTime);
        }
        values.put("nanoTime", linkRecord.getNanoTime());
        return values;
    }

    private void putPosition(Sspservice.Position position, ContentValues values) {
        if (position == null) {
            return;
        }
        values.put("posId", position.posId);
        values.put("adCount", position.adCount);
        values.put("adRewardTrigger", position.adRewardTrigger);
    }

    public int deleteByNanoTime(String nanoTime) {
        // Null or empty returns 0 without touching the database; otherwise it returns the number
        // of rows deleted.
        if (TextUtils.isEmpty(nanoTime)) {
            return 0;
        }
        String whereClause = "nanoTime=?";
        String[] whereArgs = new String[]{nanoTime};
        return delete(whereClause, whereArgs);
    }

    public int deleteByEntries(List<FullLinkRecord> linkRecords) {
        if (linkRecords == null || linkRecords.isEmpty()) {
            return 0;
        }
        // All listed rows are deleted in one statement through the IN clause built from their
        // `nanoTime` values.
        return delete(buildNanoTimeClause(linkRecords), null);
    }

    /**
     * Logs instead of throwing, so the finally block in `insertAll` still reaches the helper close
     * call.
     */
    private void endTransactionSafely(SQLiteDatabase db, String tableName) {
        if (db != null) {
            try {
                db.endTransaction();
            } catch (Exception e) {
                Log.e("FullLinkTableHelper", " endTransaction " + tableName + " failed", e);
            }
        }
    }

    private static String buildInsertSql(String tableName, String[] columns) {
        // `Arrays.toString` gives "[a, b]"; the substring below strips the brackets to leave "a,
        // b".
        StringBuilder columnBuilder = new StringBuilder(Arrays.toString(columns));
        StringBuilder sqlBuilder = new StringBuilder("INSERT INTO ");
        sqlBuilder.append(tableName).append('(');
        sqlBuilder.append(columnBuilder.substring(1, columnBuilder.length() - 1));
        sqlBuilder.append(')').append("values(");
        int count = columns.length;
        for (int i = 0; i < count; i++) {
            sqlBuilder.append("?,");
        }
        // For two columns the result is "INSERT INTO t(a, b)values(?,?)"; the trailing comma after
        // the last "?" becomes ')'.
        sqlBuilder.setCharAt(sqlBuilder.length() - 1, ')');
        return sqlBuilder.toString();
    }

    @Override
    protected String getIdColumn() {
        return "id";
    }

}
