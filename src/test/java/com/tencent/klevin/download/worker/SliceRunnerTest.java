/*
 * Tests SliceRunner.split and two behaviours of the download worker layer without a real network.
 * assertSplit checks that the slices are numbered from 0, follow each other with no gap or
 * overlap, and end exactly at the file length. The other two tests subclass DownloadComponentsImpl
 * to swap out one component. The first swap is an executor that only records DownloadWorker
 * runnables, used to show that a switch to Wi-Fi does not start a second worker. The second is a
 * request that records its method and Content-Type header and returns a null response.
 */
package com.tencent.klevin.download.worker;

import android.app.Application;

import com.tencent.klevin.download.core.net.DownloadRequest;
import com.tencent.klevin.download.core.slice.Slice;
import com.tencent.klevin.download.db.TaskDaoFactory;
import com.tencent.klevin.download.model.DownloadConfig;
import com.tencent.klevin.download.model.DownloadInfo;
import com.tencent.klevin.download.network.NetworkState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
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
            // Each slice must be at least MIN_SLICE_SIZE long, or as long as the whole file when
            // the file is shorter than that.
            assertTrue(slice.getLength() >= Math.min(length, SliceRunner.MIN_SLICE_SIZE));
            // next becomes the byte after this slice's end, so the next slice must start there and
            // the final value must equal the length.
            next = slice.getEnd() + 1;
        }
        assertEquals(length, next);
    }

    @Test
    public void splitGivesUpToThreeSlicesOfAtLeastOneMegabyte() {
        // One byte and 2 MB − 1 give a single slice, since two slices would leave one under 1 MB.
        // 2 MB + 5 gives two slices, and 100 MB + 7 is held at three.
        long mb = SliceRunner.MIN_SLICE_SIZE;
        assertSplit(1, 1);
        assertSplit(2 * mb - 1, 1);
        assertSplit(2 * mb + 5, 2);
        assertSplit(100 * mb + 7, 3);
    }

    @Test
    public void switchingToWifiDoesNotStartARunningTaskAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Runnable> workers = Collections.synchronizedList(new ArrayList<Runnable>());
        // The workers are counted, not run.
        DownloadComponentsImpl components = new DownloadComponentsImpl(app, new DownloadConfig.Builder().build()) {
            @Override
            public TaskExecutor getTaskExecutor() {
                return new TaskExecutor() {
                    @Override
                    public void execute(Runnable runnable) {
                        // Only DownloadWorker instances are counted; any other runnable passed to
                        // the executor is dropped without running.
                        if (runnable instanceof DownloadWorker) {
                            workers.add(runnable);
                        }
                    }
                };
            }
        };
        DownloadScheduler scheduler = new DownloadScheduler(components,
                TaskDaoFactory.createDao(app, new DefaultTaskFactory(), new IdentityInterceptor()));
        // Starting the task hands one worker to the executor. The Wi-Fi switch must not add a
        // second worker for this task, which is already running.
        scheduler.startDownloadTask(new DefaultTaskFactory().createTask(app, null, 1,
                new DownloadInfo.Builder("http://127.0.0.1/a.apk").setFileName("a.apk").setAllowAllNetwork(true).build()));
        scheduler.onNetworkSwitch(NetworkState.WIFI);
        final CountDownLatch handled = new CountDownLatch(1);
        // The test relies on the scheduler running posted work in order. Once the latch runnable
        // has run, the switch posted before it has been handled.
        scheduler.post(new Runnable() {
            @Override
            public void run() {
                handled.countDown();
            }
        });
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        // Stops the scheduler before the workers are counted.
        scheduler.quit();
        assertEquals(1, workers.size());
    }

    @Test
    public void aTaskThatMayUseMobileDataIsFetchedWithAPlainGet() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> sent = new ArrayList<>();
        DownloadComponentsImpl components = new DownloadComponentsImpl(app, new DownloadConfig.Builder().build()) {
            @Override
            public DownloadRequest createRequest() {
                // The request records its calls instead of sending anything; execute returns null,
                // so the worker gets no response.
                return new DownloadRequest() {
                    @Override
                    public void setMethod(String method) {
                        sent.add(method);
                    }

                    @Override
                    public Response execute() {
                        sent.add("Content-Type: " + getHeaders().get("Content-Type"));
                        return null;
                    }
                };
            }
        };
        DownloadTask task = new DownloadTask.Builder(null, 1, "http://127.0.0.1/a.apk")
                .withMimeType("com.example.app").withMobileAllowed(true).build();
        // Calls run directly on the test thread instead of going through an executor.
        new DownloadWorker(task.getUrl(), task, components, null, null, true).run();
        assertEquals(Arrays.asList("GET", "Content-Type: null"), sent);
    }
}
