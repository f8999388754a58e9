/*
 * Supplies one shared TaskExecutor that runs each submitted job on a cached thread pool. Its
 * threads are numbered by name, and errors that escape a job are reported through KlevinManager.
 */
package com.tencent.klevin.download.worker;

import com.tencent.klevin.KlevinManager;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadExecutors {
    private static AtomicInteger threadCounter = new AtomicInteger(0);

    /**
     * Core size 0 with a SynchronousQueue means nothing is queued: each job goes to an idle thread
     * or a new one, with no practical cap on count. Threads idle for 60 seconds end.
     */
    private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(0,
            Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return createThread(r);
                }
            });
    private static TaskExecutor executor = new TaskExecutor() {
        @Override
        public void execute(Runnable runnable) {
            threadPool.execute(runnable);
        }
    };

    public static TaskExecutor getExecutor() {
        return executor;
    }


    private static Thread createThread(final Runnable runnable) {
        return new Thread() {
            @Override
            public void run() {
                // The runnable is the pool's worker loop. A throwable escaping a task ends that
                // loop and is reported here instead of reaching the thread's uncaught handler.
                try {
                    try {
                        // Naming happens when the thread starts, so numbers follow start order; a
                        // naming failure is only printed and the work still runs.
                        setName("Klevin-down-" + threadCounter.incrementAndGet());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (runnable != null)
                        runnable.run();
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        };
    }
}
