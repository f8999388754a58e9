/*
 * Mutable byte range of one download slice, identified by index, whose start moves forward as data
 * is written until it passes the fixed end.
 */
package com.tencent.klevin.download.core.slice;

/**
 * 文件的一个分片：[start, end]（含 end），start 随写入前移；存入 tkd_download_slice
 */
public class Slice {
    private final int index;
    /**
     * volatile makes each new start visible to other threads, but the += in advance is a
     * read-modify-write, so calls to it must come from one thread at a time.
     */
    private volatile long start;
    private final long end;

    public Slice(int index, long start, long end) {
        this.index = index;
        this.start = start;
        this.end = end;
    }

    public int getIndex() {
        return index;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    // 尚未下载的字节数
    public long getLength() {
        // For start 100 and end 199 this gives 100; at start 200 it is 0, and overshooting makes
        // it negative.
        return end - start + 1;
    }

    public void advance(long bytes) {
        start += bytes;
    }

    public boolean isDone() {
        return start > end;
    }

    @Override
    public String toString() {
        return "Slice[" + index + "](" + start + "-" + end + ")";
    }
}
