/*
 * Hook that accepts a Runnable to run; the implementation chooses where it runs.
 */
package com.tencent.klevin.download.model;

public interface TaskExecutor {
    void execute(Runnable runnable);
}
