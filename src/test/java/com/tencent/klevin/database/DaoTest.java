/*
 * Round-trips rows through three DAOs of the KlevinDbHelper singleton: full-link log records, ad
 * info records and web templates. setUp takes the helper from the Robolectric application and
 * calls initDaosOnce before each test. Keys are built with System.nanoTime so rows that other
 * tests leave in the same database do not collide. Full-link records are looked up by their
 * nanoTime field, ad info by package name and templates by URL.
 */
package com.tencent.klevin.database;

import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private KlevinDbHelper db;

    @Before
    public void setUp() {
        db = KlevinDbHelper.getInstance(RuntimeEnvironment.getApplication());
        db.initDaosOnce();
    }

    /**
     * Builds a record whose nanoTime key equals its cmd, so find can look it up by cmd. The level
     * 2, timestamp 1000 and cost 7 are the values the round trip checks.
     */
    private static FullLinkRecord record(String cmd, long posId) {
        Logreport.MsgItem item = new Logreport.MsgItem();
        item.module = "Test";
        item.cmd = cmd;
        item.logLevel = 2;
        item.msgTimestamp = 1000L;
        item.costTime = 7;
        item.positions = new Sspservice.Position();
        item.positions.posId = posId;
        FullLinkRecord record = new FullLinkRecord();
        record.setMsgItem(item);
        record.setNanoTime(cmd);
        return record;
    }

    /**
     * Linear search on nanoTime that returns null when nothing matches. The deletion and rollback
     * checks rely on that null.
     */
    private static FullLinkRecord find(List<FullLinkRecord> records, String cmd) {
        for (FullLinkRecord record : records) {
            if (cmd.equals(record.getNanoTime())) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void fullLinkRoundTrip() {
        FullLinkDao dao = db.getFullLinkDao();
        String a = "a" + System.nanoTime();
        String b = "b" + System.nanoTime();
        // insertAll returns the number of rows it stored, which is 2 for this batch.
        assertEquals(2, dao.insertAll(Arrays.asList(record(a, 1), record(b, 2))));
        FullLinkRecord read = find(dao.queryAll(), b);
        assertEquals(b, read.getMsgItem().cmd);
        assertEquals(2, read.getMsgItem().logLevel);
        assertEquals(1000L, read.getMsgItem().msgTimestamp);
        assertEquals(7, read.getMsgItem().costTime);
        assertEquals(2, read.getMsgItem().positions.posId);
        // New objects built with the same values delete both stored rows, so deletion matches rows
        // by their content and not by object identity.
        assertEquals(2, dao.deleteByEntries(Arrays.asList(record(a, 1), record(b, 2))));
        assertNull(find(dao.queryAll(), a));
    }

    @Test
    public void fullLinkRecordWithoutPositionsStoresNoneOfThePreviousOne() {
        FullLinkDao dao = db.getFullLinkDao();
        String a = "a" + System.nanoTime();
        String b = "b" + System.nanoTime();
        FullLinkRecord withoutPositions = record(b, 0);
        withoutPositions.getMsgItem().positions = null;
        // Record a, with posId 5, comes first in the batch. b has no positions, yet it reads back
        // with a positions object whose posId is 0, not the 5 from a.
        assertEquals(2, dao.insertAll(Arrays.asList(record(a, 5), withoutPositions)));
        assertEquals(0, find(dao.queryAll(), b).getMsgItem().positions.posId);
    }

    @Test
    public void fullLinkBatchThatFailsStoresNothingAndCanBeInsertedAgain() {
        FullLinkDao dao = db.getFullLinkDao();
        String a = "a" + System.nanoTime();
        String b = "b" + System.nanoTime();
        assertEquals(1, dao.insertAll(Collections.singletonList(record(a, 1))));
        // 第二条与已存的记录 nanoTime 相同：整批回滚
        FullLinkRecord second = record(b, 2);
        // The first record is new and the second repeats a's key. The count of 0, together with b
        // being absent afterwards, shows the whole batch was dropped and not just the duplicate.
        assertEquals(0, dao.insertAll(Arrays.asList(second, record(a, 1))));
        assertNull(find(dao.queryAll(), b));
        // After the rollback the same object can still be inserted on its own, and it keeps its
        // posId of 2.
        assertEquals(1, dao.insertAll(Collections.singletonList(second)));
        assertEquals(2, find(dao.queryAll(), b).getMsgItem().positions.posId);
    }

    @Test
    public void adInfoRoundTrip() {
        AdInfoDao dao = db.getAdInfoDao();
        String pkg = "com.example.app" + System.nanoTime();
        AdInfoRecord info = new AdInfoRecord(pkg, "App", Arrays.asList("http://d/1", "http://d/2"),
                Collections.singletonList("http://i/1"), "http://img", 0L);
        // An id of -1 goes in before save. A positive id afterwards shows that save sets the
        // generated row id on the object.
        info.setId(-1);
        dao.save(info);
        assertTrue(info.getId() > 0);
        AdInfoRecord read = dao.findByPackageName(pkg);
        assertEquals("App", read.getAppName());
        assertEquals(Arrays.asList("http://d/1", "http://d/2"), read.getDownloadTrackUrls());
        assertEquals(Collections.singletonList("http://i/1"), read.getInstallTrackUrls());
    }

    @Test
    public void adInfoLoadedOverThreeHoursAgoIsDeleted() {
        AdInfoDao dao = db.getAdInfoDao();
        String old = "com.example.old" + System.nanoTime();
        String fresh = "com.example.fresh" + System.nanoTime();
        long now = System.currentTimeMillis();
        // This one was loaded four hours ago, past the three-hour limit; the fresh one is loaded
        // now.
        dao.save(new AdInfoRecord(old, "Old", null, null, "", now - 4 * 60 * 60 * 1000));
        dao.save(new AdInfoRecord(fresh, "Fresh", null, null, "", now));
        // The check is at least one, not exactly one, because expired rows from other tests may be
        // deleted in the same call.
        assertTrue(dao.deleteExpired() >= 1);
        assertNull(dao.findByPackageName(old));
        assertEquals("Fresh", dao.findByPackageName(fresh).getAppName());
    }

    @Test
    public void webTemplateRoundTrip() {
        WebTemplateDao dao = db.getWebTemplateDao();
        String url = "http://t/" + System.nanoTime();
        WebTemplate template = new WebTemplate(url, "PGh0bWw+", "e1");
        dao.save(template);
        assertTrue(template.getId() > 0);
        // A second row for the same URL is refused; saving the first one again updates it.
        WebTemplate duplicate = new WebTemplate(url, "x", "e0");
        dao.save(duplicate);
        // An id still at -1 after save is how the refused insert shows.
        assertEquals(-1, duplicate.getId());
        // Passing the first row's id makes save update that row, with content size 8 stored as
        // given.
        dao.save(new WebTemplate(template.getId(), url, "PGJvZHk+", "e2", 8));
        WebTemplate read = dao.findByUrl(url);
        assertEquals(template.getId(), read.getId());
        assertEquals("PGJvZHk+", read.getContent());
        assertEquals("e2", read.getEtag());
        assertEquals(8, read.getContentSize());
    }
}
