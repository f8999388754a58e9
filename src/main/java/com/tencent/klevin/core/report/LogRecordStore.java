/*
 * Static store over the full-link table. A caller takes queryPending, marks those records with
 * markReporting and uploads them, then calls delete on success or resetReporting on failure. The
 * reporting set lives only in memory, so after a restart every stored row is pending again.
 * Class-level synchronization keeps the set and the table changes in step; the Immediate methods
 * and toMsgItems add nothing of their own.
 */
package com.tencent.klevin.core.report;

import com.tencent.klevin.SdkManager;
import com.tencent.klevin.database.FullLinkDao;
import com.tencent.klevin.database.FullLinkRecord;
import com.tencent.klevin.database.KlevinDbHelper;
import com.tencent.klevin.protocol.logreport.nano.Logreport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The log records that wait for upload: rows of the full-link table (FullLinkDao), the ones
 * being uploaded (by nano time), and the most rows kept.
 */
public class LogRecordStore {

    /**
     * Keyed by nano time, so two records with the same nano time are marked and reset together.
     */
    private static final Set<String> reporting = new HashSet<>();
    /**
     * The default cap; setMaxRecordCount only replaces it with a positive value.
     */
    private static int maxRecordCount = 1000;

    private static FullLinkDao dao() {
        return KlevinDbHelper.getInstance(SdkManager.getInstance().getContext()).getFullLinkDao();
    }

    public static synchronized int getPendingCount() {
        // Loads every row just to count them.
        return queryPending().size();
    }

    public static synchronized void insert(FullLinkRecord record) {
        dao().insertAll(Collections.singletonList(record));
    }

    public static void insertImmediate(FullLinkRecord record) {
        insert(record);
    }

    /** The stored records that are not being uploaded, oldest first. */
    public static synchronized List<FullLinkRecord> queryPending() {
        List<FullLinkRecord> pending = new ArrayList<>();
        for (FullLinkRecord record : dao().queryAll()) {
            if (!reporting.contains(record.getNanoTime())) {
                pending.add(record);
            }
        }
        return pending;
    }

    public static synchronized void markReporting(List<FullLinkRecord> records) {
        for (FullLinkRecord record : records) {
            reporting.add(record.getNanoTime());
        }
    }

    public static void markImmediateReporting(List<FullLinkRecord> records) {
        markReporting(records);
    }

    /** Makes records pending again after a failed upload. */
    public static synchronized void resetReporting(List<FullLinkRecord> records) {
        for (FullLinkRecord record : records) {
            reporting.remove(record.getNanoTime());
        }
    }

    public static synchronized void delete(List<FullLinkRecord> records) {
        dao().deleteByEntries(records);
        // Drops the keys too, so the set keeps no entries for rows that are gone.
        resetReporting(records);
    }

    public static List<Logreport.MsgItem> toMsgItems(List<FullLinkRecord> records) {
        List<Logreport.MsgItem> items = new ArrayList<>(records.size());
        for (FullLinkRecord record : records) {
            items.add(record.getMsgItem());
        }
        return items;
    }

    /** Deletes the oldest records beyond the most kept. */
    public static synchronized void cleanUp() {
        List<FullLinkRecord> all = dao().queryAll();
        // For example, 1005 rows with the cap at 1000 gives 5, and the first five rows returned by
        // queryAll are deleted. At 1000 rows or fewer, nothing is deleted.
        int over = all.size() - maxRecordCount;
        if (over > 0) {
            delete(all.subList(0, over));
        }
    }

    public static synchronized void setMaxRecordCount(int limit) {
        if (limit > 0) {
            maxRecordCount = limit;
        }
    }

    public static synchronized boolean isOverLimit() {
        return dao().queryAll().size() > maxRecordCount;
    }
}
