/*
 * Reads an InputStream into a direct ByteBuffer through a small heap array, and times the work.
 * Each read call fills at most capacity bytes, and flipForReading then exposes the bytes just
 * read. clear and resetTimings are used by the pool before each reuse.
 */
package com.tencent.klevin.download.buffer;

import android.os.SystemClock;

import com.tencent.klevin.download.model.DownloadLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class StreamBuffer {
    private final int capacity;
    private final ByteBuffer directBuffer;
    private final byte[] heapBuffer;

    private long totalReadTime = 0;
    private long streamReadTime = 0;
    private long bufferWriteTime = 0;

    StreamBuffer(int capacity, int heapPoolSize) {
        this.capacity = capacity;
        this.directBuffer = ByteBuffer.allocateDirect(capacity + heapPoolSize);
        this.heapBuffer = new byte[heapPoolSize];
    }

    /**
     * Loops until bytesNeeded bytes are in or the stream ends; a negative maxBytes means fill to
     * capacity. Example with capacity 65536, chunk 32768 and maxBytes 40000: the first read asks
     * for 32768, the remaining 7232 then shrinks the next request, and the call returns 40000 once
     * that is reached.
     */
    private int fillBuffer(InputStream stream, long maxBytes) throws IOException {
        int totalRead = 0;
        ((Buffer) directBuffer).clear();
        long bytesNeeded = (maxBytes < 0) ? capacity : Math.min(maxBytes, capacity);
        int chunkSize = (int) Math.min(bytesNeeded, heapBuffer.length);

        long readStart;
        while (true) {
            readStart = SystemClock.elapsedRealtime();
            int bytesRead = stream.read(heapBuffer, 0, chunkSize);
            streamReadTime += SystemClock.elapsedRealtime() - readStart;

            if (bytesRead == -1) {
                // A short final read still returns its bytes; -1 comes back only when the stream
                // ended before any byte was read.
                return (totalRead > 0) ? totalRead : -1;
            }

            // A zero-byte read is retried without counting toward the total.
            if (bytesRead == 0) continue;

            long writeStart = SystemClock.elapsedRealtime();
            directBuffer.put(heapBuffer, 0, bytesRead);
            bufferWriteTime += SystemClock.elapsedRealtime() - writeStart;

            totalRead += bytesRead;
            ((Buffer) directBuffer).position(totalRead);


            long remaining = bytesNeeded - totalRead;
            if (remaining < chunkSize) {
                chunkSize = (int) remaining;
            }

            if (totalRead >= bytesNeeded) {
                return totalRead;
            }
        }
    }

    public int read(InputStream stream, long maxBytes) throws IOException {
        DownloadLog.beginSection("read_bytes");
        long startTime = SystemClock.elapsedRealtime();

        int result = fillBuffer(stream, maxBytes);

        totalReadTime += SystemClock.elapsedRealtime() - startTime;

        DownloadLog.endSection();
        return result;
    }

    public final long getTotalReadTime() {
        return totalReadTime;
    }

    void resetTimings() {
        bufferWriteTime = 0;
        streamReadTime = 0;
        totalReadTime = 0;
    }

    void release() { }

    public void clear() {
        ((Buffer) directBuffer).clear();
    }

    /**
     * 准备读取：翻转缓冲区并返回自身
     */
    public ByteBuffer flipForReading() {
        ((Buffer) directBuffer).flip();
        return directBuffer;
    }
}
