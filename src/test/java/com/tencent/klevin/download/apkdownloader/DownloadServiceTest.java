/*
 * Drives DownloadService over loopback through whole jobs: sliced downloads with install, pause
 * and resume, cancel, error codes, redirects, and a retry after a dropped connection. setUp adds
 * one listener that turns each callback into a "STATUS package bytes" string. eventsOf and bytesOf
 * filter and parse those strings, and requestsOf reads the range the server logged for each file
 * request. The query of each file URL shapes the answer: size sets the length, and some tests also
 * pass delay or cut. Package names carry System.nanoTime so tasks from other tests never match.
 */
package com.tencent.klevin.download.apkdownloader;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.download.apkdownloader.installer.ApkInstaller;
import com.tencent.klevin.download.model.DownloadStatus;
import com.tencent.klevin.download.model.TaskListener;
import com.tencent.klevin.standin.ServerStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.tencent.klevin.config.adconfig.AdConfigTest.await;
import static com.tencent.klevin.config.adconfig.AdConfigTest.init;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each job through DownloadService as AdClickManager reaches it (ServiceRouter after KlevinManager.init),
 * against files that the server stand-in serves on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * One megabyte in bytes, used to size test files against the slice boundaries.
     */
    private static final int MB = 1024 * 1024;

    private ServerStandIn server;
    private DownloadService service;
    /** What the listener got, as "STATUS package downloadedBytes". */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = ServerStandIn.start();
        init("2024", server.url());
        service = ServiceRouter.getInstance().getService(DownloadService.class);
        service.addListener(new TaskListener() {
            @Override
            public void onResult(DownloadStatus status, com.tencent.klevin.download.model.DownloadTask task) {
                events.add(status + " " + task.packageName + " " + task.downloadedBytes);
            }
        });
    }

    /**
     * The file name is the package plus ".apk", the same name that requestsOf and the install
     * check look for.
     */
    private ApkDownloadInfo apk(String pkg, String url) {
        return new ApkDownloadInfo.Builder().setDownloadUrl(url).setPackageName(pkg).setAppName("App")
                .setFileName(pkg + ".apk").build();
    }

    private static String pkg(String name) {
        return "com.example." + name + System.nanoTime();
    }

    /** Waits for the task's status, and for the listener to have got it. */
    private void awaitStatus(final String pkg, final DownloadStatus status) throws Exception {
        await(pkg + " " + status, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DownloadTask task = service.getTask(pkg);
                // Also waits for the listener's event, because the task's status can change before
                // the listener has been called.
                return task != null && task.getStatus() == status && !eventsOf(pkg, status.name()).isEmpty();
            }
        });
    }

    private List<String> eventsOf(String pkg, String status) {
        List<String> list = new ArrayList<>();
        synchronized (events) {
            for (String event : events) {
                // The trailing space stops one package from matching a longer one that starts with
                // the same characters, such as a name ending 123 against one ending 1234.
                if (event.startsWith(status + " " + pkg + " ")) {
                    list.add(event);
                }
            }
        }
        return list;
    }

    private static long bytesOf(String event) {
        // Parses the number after the last space, which is the downloaded byte count.
        return Long.parseLong(event.substring(event.lastIndexOf(' ') + 1));
    }

    private List<String> requestsOf(String name) {
        List<String> list = new ArrayList<>();
        synchronized (server.fileRequests) {
            for (String request : server.fileRequests) {
                // Each entry is the file name, a space, then the range. Stripping the name and the
                // space leaves the range, or "-" for the detect request that has none.
                if (request.startsWith(name + " ")) {
                    list.add(request.substring(name.length() + 1));
                }
            }
        }
        return list;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        // read returns -1 only at the end of the stream, so a read of zero bytes just loops again.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private void assertRightBytes(String pkg, String fileUrl) throws IOException {
        // Fetches the same URL straight from the server and compares it with the bytes the task
        // wrote.
        byte[] expected = read(new URL(fileUrl).openStream());
        assertArrayEquals(expected, read(new FileInputStream(service.getTask(pkg).getFilePath())));
    }

    @Test
    public void apkDownloadsInSlicesReportsItsStateAndInstalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers free space on the data directory: 2^20 blocks with 2^19 free and available.
        // This lets the install-space check pass; the zeros registered later make it fail.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        String pkg = pkg("sliced");
        // A file of 3 MB + 1000 bytes, which is 3,146,728 bytes, splits into three slices:
        // 0–1,048,908, 1,048,909–2,097,817 and 2,097,818–3,146,727. The last slice takes the one
        // extra byte.
        String url = server.url() + "files/" + pkg + ".apk?size=" + (3 * MB + 1000);
        // A return of 0 means the download was accepted.
        assertEquals(0, service.startDownload(apk(pkg, url)));
        awaitStatus(pkg, DownloadStatus.COMPLETE);

        // A detect request for the whole file, then one ranged request for each further slice.
        List<String> requests = requestsOf(pkg + ".apk");
        // Sorting puts "-" before the "bytes=" strings, so the order in which the concurrent
        // requests arrived does not matter.
        Collections.sort(requests);
        // The detect request serves the first slice, so only slices 1 and 2 send ranges.
        assertEquals(Arrays.asList("-", "bytes=1048909-2097817", "bytes=2097818-3146727"), requests);
        assertRightBytes(pkg, url);

        DownloadTask task = service.getTask(pkg);
        assertTrue(task.isFinished());
        assertEquals(100, task.getProgress());
        assertEquals(pkg, task.getPackageName());
        boolean listed = false;
        for (DownloadTask t : service.getTasks()) {
            // Scans the whole list, because getTasks also holds the tasks of other tests.
            listed |= url.equals(t.getDownloadUrl()) && t.getStatus() == DownloadStatus.COMPLETE;
        }
        assertTrue("in the task list", listed);
        // An unknown package gives null instead of throwing.
        assertNull(service.getTask(pkg("unknown")));

        // The listener saw the task created and started, its bytes grow, and its completion.
        assertEquals(1, eventsOf(pkg, "CREATE").size());
        assertEquals(1, eventsOf(pkg, "START").size());
        List<String> progress = eventsOf(pkg, "PROGRESS");
        // More than three progress events, with the byte count growing from the first to the last,
        // show that progress is reported repeatedly.
        assertTrue(progress.size() > 3);
        assertTrue(bytesOf(progress.get(progress.size() - 1)) > bytesOf(progress.get(0)));
        // The COMPLETE event carries the full file length.
        assertEquals(3 * MB + 1000, bytesOf(eventsOf(pkg, "COMPLETE").get(0)));

        // The finished APK is handed to the installer through the SDK's file provider.
        await("install intent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled because the install intent is started some time after completion, not at
                // the moment the status changes.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The data URI comes from the SDK's file provider, and the intent must grant the installer
        // read access to it.
        assertEquals("com.tapsdk.tapad.klevin.fileProvider", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // With a null projection the file provider's cursor has the display name in column 0 and
        // the size in column 1.
        Cursor file = app.getContentResolver().query(intent.getData(), null, null, null, null);
        assertTrue(file.moveToFirst());
        assertEquals(pkg + ".apk", file.getString(0));
        assertEquals(3 * MB + 1000, file.getLong(1));
        file.close();
        // Without room on the data partition for the APK there is no install.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 0, 0);
        assertNull(ApkInstaller.createInstallIntent(task.getFilePath()));
    }

    @Test
    public void pauseThenResumeFromTheStoredSlices() throws Exception {
        final String pkg = pkg("paused");
        // The URL carries delay=10; the reference bytes fetched later leave that parameter out.
        String url = server.url() + "files/" + pkg + ".apk?size=" + (3 * MB) + "&delay=10";
        ApkDownloadInfo info = apk(pkg, url);
        service.startDownload(info);
        await("some progress", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> progress = eventsOf(pkg, "PROGRESS");
                // Pauses only after more than 300 KB has been reported, so that part of the file
                // is stored before the pause.
                return !progress.isEmpty() && bytesOf(progress.get(progress.size() - 1)) > 300 * 1024;
            }
        });
        service.pause(pkg);
        awaitStatus(pkg, DownloadStatus.PAUSE);
        // There are two waits of 300 ms. The first lets events already in flight arrive, and the
        // second shows no new progress arrives while paused.
        Thread.sleep(300);
        int progressCount = eventsOf(pkg, "PROGRESS").size();
        Thread.sleep(300);
        assertEquals("no progress while paused", progressCount, eventsOf(pkg, "PROGRESS").size());
        // pausedAt is the byte count reported with the pause.
        long pausedAt = bytesOf(eventsOf(pkg, "PAUSE").get(0));

        // Starting the same info again resumes the paused task and returns 0, just as a new start
        // does.
        assertEquals(0, service.startDownload(info));
        awaitStatus(pkg, DownloadStatus.COMPLETE);
        // Resumed where the stored slices stood: no second detect request, bytes go on from the pause.
        assertEquals(1, Collections.frequency(requestsOf(pkg + ".apk"), "-"));
        // progressCount is the index of the first PROGRESS event after the resume, because no more
        // arrived during the pause.
        assertTrue(bytesOf(eventsOf(pkg, "PROGRESS").get(progressCount)) > pausedAt);
        assertRightBytes(pkg, url.replace("&delay=10", ""));
    }

    @Test
    public void cancelDeletesTheTaskAndItsFile() throws Exception {
        final String pkg = pkg("cancelled");
        service.startDownload(apk(pkg, server.url() + "files/" + pkg + ".apk?size=" + (3 * MB) + "&delay=10"));
        await("some progress", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !eventsOf(pkg, "PROGRESS").isEmpty();
            }
        });
        service.cancel(pkg);
        awaitStatus(pkg, DownloadStatus.DELETE);
        // The task can still be queried after DELETE, so its path can be read to check that the
        // partial .tmp file and the final file are both gone.
        String path = service.getTask(pkg).getFilePath();
        assertFalse(new File(path + ".tmp").exists());
        assertFalse(new File(path).exists());
    }

    @Test
    public void badUrlAndServerErrorReportTheirCodes() throws Exception {
        // An ftp URL is refused at once with -10025 instead of 0.
        assertEquals(-10025, service.startDownload(apk(pkg("ftp"), "ftp://127.0.0.1/a.apk")));
        String pkg = pkg("error");
        // The task is accepted with 0, then fails later with 500 as its error code and exactly one
        // FAILED event.
        assertEquals(0, service.startDownload(apk(pkg, server.url() + "status/500")));
        awaitStatus(pkg, DownloadStatus.FAILED);
        assertEquals(500, service.getTask(pkg).getError().errCode);
        assertEquals(1, eventsOf(pkg, "FAILED").size());
    }

    @Test
    public void redirectsAreFollowedUpToTheLimit() throws Exception {
        String pkg = pkg("redirected");
        String path = "files/" + pkg + ".apk?size=5000";
        // The URL redirects twice before the file, and the written bytes must match the file
        // fetched directly.
        service.startDownload(apk(pkg, server.url() + "redirect/2/" + path));
        awaitStatus(pkg, DownloadStatus.COMPLETE);
        assertRightBytes(pkg, server.url() + path);

        String looping = pkg("looping");
        // Eleven redirects exceed the limit, so the task fails with -100700.
        service.startDownload(apk(looping, server.url() + "redirect/11/" + path));
        awaitStatus(looping, DownloadStatus.FAILED);
        assertEquals(-100700, service.getTask(looping).getError().errCode);
    }

    @Test
    public void droppedConnectionIsRetriedFromWhereTheSliceStood() throws Exception {
        String pkg = pkg("dropped");
        String path = "files/" + pkg + ".apk?size=" + (3 * MB);
        // The answers that run past 1.5 MB stop there: slice 1 (1-2 MB) is retried from 1.5 MB on.
        service.startDownload(apk(pkg, server.url() + path + "&cut=" + (3 * MB / 2)));
        awaitStatus(pkg, DownloadStatus.COMPLETE);
        // Slice 1 covers bytes 1,048,576–2,097,151. The retry asks for 1,572,864 (1.5 MB) to
        // 2,097,151 (2 MB − 1), not for the slice from its start.
        assertTrue(requestsOf(pkg + ".apk").contains("bytes=" + (3 * MB / 2) + "-" + (2 * MB - 1)));
        // The reference URL leaves out cut, so the written file must be complete despite the
        // dropped connection.
        assertRightBytes(pkg, server.url() + path);
    }
}
