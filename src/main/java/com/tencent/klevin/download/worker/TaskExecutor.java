package com.tencent.klevin.download.worker;

/**
 * 下载器任务执行者抽象
 */
public interface TaskExecutor {
    /**
     * 提交一个task
     *
     * @param runnable task
     */
    void execute(Runnable runnable);
}
