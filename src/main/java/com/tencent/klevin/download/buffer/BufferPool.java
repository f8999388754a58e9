/*
 * Hands out one StreamBuffer per task id and recycles released ones. A task id maps to its buffer
 * in the in-use array until it is released. Released buffers go to the tail of the free list and
 * are taken from its head, so the oldest one is reused first. Both public methods are synchronized
 * on the pool.
 */
package com.tencent.klevin.download.buffer;

import android.util.SparseArray;

import com.tencent.klevin.download.util.Logger;

import java.util.LinkedList;

public class BufferPool implements BufferManager {
    private LinkedList<StreamBuffer> freeBuffers = new LinkedList<>();
    private SparseArray<StreamBuffer> inUseBuffers = new SparseArray<>();

    @Override
    public synchronized StreamBuffer requireBuffer(int taskId) {
        // 1. 检查是否已存在
        StreamBuffer buf = inUseBuffers.get(taskId);

        if (buf == null) {
            // 2. 尝试复用
            buf = freeBuffers.pollFirst();
            if (buf == null) {
                // 3. 创建新的
                buf = createBuffer();
            }

            // A repeated request for the same task id returns the same buffer, cleared and with
            // its timings reset, rather than a second one.
            inUseBuffers.put(taskId, buf);
        }

        // 清理并重置
        buf.clear();
        buf.resetTimings();

        Logger.debug("KLEVINSDK_DOWNLOAD::DownloadCache", "requireBuffer ... ");

        return buf;
    }

    @Override
    public synchronized void releaseBuffer(int taskId) {
        StreamBuffer buf = inUseBuffers.get(taskId);
        if (buf != null) {
            inUseBuffers.remove(taskId);
            buf.clear();
            freeBuffers.addLast(buf);
            buf.release();
        }
    }

    private StreamBuffer createBuffer() {
        // 初始化对象
        Logger.debug("KLEVINSDK_DOWNLOAD::DownloadCache", "[CREATE] newBuffer");
        // 65536 = 64 * 1024
        // 32768 = 32 * 1024
        return new StreamBuffer(64 * 1024, 32 * 1024);
    }
}
