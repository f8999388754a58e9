package com.tencent.klevin.download.worker;

import com.tencent.klevin.download.core.slice.Slice;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SliceRunnerTest {

    /** The slices follow each other from 0 to the last byte, each of at least 1 MB unless the file is smaller. */
    private static void assertSplit(long length, int count) {
        List<Slice> slices = SliceRunner.split(length);
        assertEquals(count, slices.size());
        long next = 0;
        for (int i = 0; i < count; i++) {
            Slice slice = slices.get(i);
            assertEquals(i, slice.getIndex());
            assertEquals(next, slice.getStart());
            assertTrue(slice.getLength() >= Math.min(length, SliceRunner.MIN_SLICE_SIZE));
            next = slice.getEnd() + 1;
        }
        assertEquals(length, next);
    }

    @Test
    public void splitGivesUpToThreeSlicesOfAtLeastOneMegabyte() {
        long mb = SliceRunner.MIN_SLICE_SIZE;
        assertSplit(1, 1);
        assertSplit(2 * mb - 1, 1);
        assertSplit(2 * mb + 5, 2);
        assertSplit(100 * mb + 7, 3);
    }
}
