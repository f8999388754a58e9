package com.tencent.klevin.download.buffer;

public interface BufferManager {
    /**
     * 申请一个缓冲区给指定的任务
     * @param taskId 任务ID
     * @return StreamBuffer 缓冲区实例
     */
    StreamBuffer requireBuffer(int taskId);

    /**
     * 释放指定任务的缓冲区
     * @param taskId 任务ID
     */
    void releaseBuffer(int taskId);
}
