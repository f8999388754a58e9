/*
 * Provides one shared helper per process for "klevin_ad.db" (version 4), owning one DAO per table
 * keyed by table name. `initDaosOnce` binds each DAO to this helper, and `createTables` creates
 * all tables in a single transaction. Any version change, up or down, drops every table and
 * recreates it, discarding stored data. Typed getters fetch a DAO by table name and return null if
 * the entry is missing or of another type.
 */
package com.tencent.klevin.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.storage.db.BaseDao;
import com.tencent.klevin.storage.db.BaseDbHelper;

public class KlevinDbHelper extends BaseDbHelper {

    /**
     * Filled once in the constructor with three DAOs; the keys are the tables' `tableName` values,
     * which the getters use for lookup.
     */
    private Map<String, BaseDao> daos = new HashMap<>(4);
    private static volatile KlevinDbHelper instance;
    /**
     * Static, so the once-only initialisation applies process-wide rather than per instance.
     */
    private static volatile boolean initPending = true;

    private KlevinDbHelper(Context context) {
        // Holds the application context, so no Activity is kept alive by the shared instance.
        super(context.getApplicationContext(), "klevin_ad.db", null, 4);
        daos.put(FullLinkTable.tableName, new FullLinkDao());
        daos.put(WebTemplateTable.tableName, new WebTemplateDao());
        daos.put(AdInfoTable.tableName, new AdInfoDao());
    }

    /**
     * Double-checked locking on the volatile field creates one instance; the context passed on
     * later calls is not used.
     */
    public static KlevinDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (KlevinDbHelper.class) {
                if (instance == null) {
                    instance = new KlevinDbHelper(context);
                }
            }
        }
        return instance;
    }

    private void dropAllTables(SQLiteDatabase db) {
        if (db == null) {
            KlevinLog.warn("KLEVINSDK_db", "db is null");
            return;
        }
        // A failure while dropping is swallowed; `setTransactionSuccessful` is then skipped, so
        // `endTransaction` rolls the drops back.
        try {
            db.beginTransaction();
            for (BaseDao dao : daos.values()) {
                dao.dropTable(db);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
        }
        db.endTransaction();
    }

    private void endTransactionSafely(SQLiteDatabase db) {
        try {
            db.endTransaction();
        } catch (Exception e) {
            KlevinLog.log("KLEVINSDK_db", "endTransaction exception", e);
        }
    }

    public AdInfoDao getAdInfoDao() {
        BaseDao baseDao = daos.get(AdInfoTable.tableName);
        return baseDao instanceof AdInfoDao ? (AdInfoDao) baseDao : null;
    }

    public FullLinkDao getFullLinkDao() {
        BaseDao baseDao = daos.get(FullLinkTable.tableName);
        return baseDao instanceof FullLinkDao ? (FullLinkDao) baseDao : null;
    }

    public WebTemplateDao getWebTemplateDao() {
        if (daos.containsKey(WebTemplateTable.tableName)) {
            BaseDao baseDao = daos.get(WebTemplateTable.tableName);
            return baseDao instanceof WebTemplateDao ? (WebTemplateDao) baseDao : null;
        }
        return null;
    }

    // 只在第一次调用时初始化各个 Dao
    public void initDaosOnce() {
        // After one completed call, later calls return at once. The flag is cleared only after
        // every DAO's `init` returns, so if one throws, the next call runs the loop again.
        if (!initPending) {
            return;
        }
        for (BaseDao dao : daos.values()) {
            if (dao != null) {
                dao.init(this);
            }
        }
        initPending = false;
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        if (db == null) {
            KlevinLog.warn("KLEVINSDK_db", "createTables failed, db is null");
            return;
        }
        // All tables are created in one transaction. A `SQLException` leaves it unmarked, so
        // `endTransactionSafely` rolls back and no table is created. Other exceptions propagate
        // after the finally block.
        try {
            db.beginTransaction();
            for (BaseDao dao : daos.values()) {
                dao.createTable(db);
            }
            db.setTransactionSuccessful();
        } catch (SQLException sqlException) {
            KlevinLog.log("KLEVINSDK_db", "createTables failed: " + sqlException.getMessage(), sqlException);
        } finally {
            endTransactionSafely(db);
        }
    }

    @Override
    protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Data is not migrated: both old and new tables are dropped and recreated empty.
        KlevinLog.log("KLEVINSDK_db", "upgradeDatabase oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        dropAllTables(db);
        createTables(db);
    }

    @Override
    protected void downgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The same drop-and-recreate as an upgrade, so any stored rows are lost.
        dropAllTables(db);
        createTables(db);
    }
}
