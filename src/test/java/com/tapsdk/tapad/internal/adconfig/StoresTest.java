/*
 * Checks that three stores keep values and return them through a fresh reader, for SimpleCache,
 * FileCache and AdExperiment. Each block writes first, then reads back through a fresh object or
 * an emptied memory, so that the read has to go to what was stored. Empty, missing and
 * null-context cases are checked along the way.
 */
package com.tapsdk.tapad.internal.adconfig;

import android.content.Context;

import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.internal.cache.FileCache;
import com.tapsdk.tapad.internal.cache.SimpleCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** SimpleCache, FileCache and AdExperiment store values and read them back. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Test
    public void storesValuesAndReadsThemBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The static holder is set before any store call, because the FileCache and AdExperiment
        // calls below take no Context of their own.
        AppContextHolder.appContext = context;

        new SimpleCache(context).put("token", "abc");
        // A second cache has an empty memory, so the value comes from the store.
        SimpleCache cache = new SimpleCache(context);
        assertEquals("abc", cache.get("token"));
        cache.remove("token");
        // After remove, a fresh cache gives back the empty string for the key, not null.
        assertEquals("", new SimpleCache(context).get("token"));
        // With a null Context, put keeps nothing that a second null-context cache can see, and get
        // falls back to the empty string.
        new SimpleCache(null).put("token", "abc");
        assertEquals("", new SimpleCache(null).get("token"));

        byte[] bytes = {1, 2, 3};
        String uri = FileCache.saveFile(bytes, "ad1", "cover.png");
        // The returned URI uses the file: scheme and ends in ad_root, then the ad id folder, then
        // the file name.
        assertTrue(uri.startsWith("file:") && uri.endsWith("/ad_root/ad1/cover.png"));
        assertEquals(uri, FileCache.getFileUri("ad1", "cover.png"));
        assertArrayEquals(bytes, FileCache.readFile("ad1", "cover.png"));
        // The two lookups report a missing file in different ways: getFileUri gives an empty
        // string and readFile gives null.
        assertEquals("", FileCache.getFileUri("ad1", "other.png"));
        assertNull(FileCache.readFile("ad1", "other.png"));

        AdExperiment experiment = AdExperiment.getInstance();
        experiment.putValue("count", 3);
        experiment.putValue("name", "b");
        experiment.putValue("time", 5L);
        // Clearing the in-memory map makes each getValue below read the persisted value and
        // convert it to the asked type.
        experiment.values.clear();
        assertEquals(Integer.valueOf(3), experiment.getValue("count", Integer.class, 0));
        assertEquals("b", experiment.getValue("name", String.class, ""));
        assertEquals(Long.valueOf(5), experiment.getValue("time", Long.class, 0L));
        // A key that was never stored gives back the default argument.
        assertEquals("none", experiment.getValue("missing", String.class, "none"));
    }
}
