/*
 * Checks that LogReporter sends error records at once and then removes them from the full-link
 * table. It also checks that a record whose upload failed is kept and sent later, and that info
 * records held back while the device is offline go out once it is online again. Each test calls
 * init with a server URL and saves a ticket before it logs anything. The helpers look in two
 * places: the uploadedLogs list that the ServerStandIn server fills, and the FullLinkRecord rows
 * in the KlevinDbHelper database. awaitUploaded waits until a cmd is in the first and gone from
 * the second.
 */
package com.tencent.klevin.core.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tencent.klevin.database.FullLinkRecord;
import com.tencent.klevin.database.KlevinDbHelper;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.standin.ServerStandIn;
import com.tencent.klevin.utils.SspTicketHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.tencent.klevin.config.adconfig.AdConfigTest.await;
import static com.tencent.klevin.config.adconfig.AdConfigTest.init;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogReporterTest {

    /**
     * Returns the first item the server received with this cmd, or null. The list itself is the
     * lock because the server adds to it while the test reads it.
     */
    private static Logreport.MsgItem uploaded(ServerStandIn server, String cmd) {
        synchronized (server.uploadedLogs) {
            for (Logreport.MsgItem item : server.uploadedLogs) {
                if (cmd.equals(item.cmd)) {
                    return item;
                }
            }
        }
        return null;
    }

    /** True while the record is in the database. */
    private static boolean stored(String cmd) {
        // Reads every stored row on each call, so the answer reflects the database at that moment.
        // Rows are matched on the MsgItem's cmd.
        for (FullLinkRecord record : KlevinDbHelper.getInstance(RuntimeEnvironment.getApplication()).getFullLinkDao().queryAll()) {
            if (cmd.equals(record.getMsgItem().cmd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses a fixed request id and position 42 with one ad. The upload test reads back the result
     * code 15012 and the posId 42.
     */
    private static void logError(String cmd) {
        Sspservice.Position position = new Sspservice.Position();
        position.posId = 42;
        position.adCount = 1;
        // Logs at level 0 with the "error" result. The third test's comment says records like this
        // upload at once instead of waiting for the schedule.
        LogReporter.logEvent("Test", "req-1", cmd, 15012, "boom", "", 0, "", "error", position, 12);
    }

    /** A record at info level, which waits for the scheduled upload. */
    private static void logInfo(String cmd) {
        Sspservice.Position position = new Sspservice.Position();
        position.posId = 42;
        position.adCount = 1;
        // Uses the same position as logError, but with code 0, level 2 and "success".
        LogReporter.logEvent("Test", "req-1", cmd, 0, "", "", 2, "", "success", position, 12);
    }

    /** Waits until the server has the record and the database no longer holds it. */
    private static void awaitUploaded(final ServerStandIn server, final String cmd) throws Exception {
        await("upload of " + cmd, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed. Checking only the server would pass before the
                // reporter has deleted the row.
                return uploaded(server, cmd) != null && !stored(cmd);
            }
        });
    }

    @Test
    public void errorEventIsUploadedThenLeavesTheDatabase() throws Exception {
        final ServerStandIn server = ServerStandIn.start();
        init("2024", server.url());
        // Uploads carry the ticket of an earlier ad response.
        SspTicketHelper.saveTicket("ticket-1");
        // The nanoTime suffix makes the cmd unique, so rows or uploads left by other tests cannot
        // satisfy the checks.
        final String cmd = "upload_" + System.nanoTime();
        logError(cmd);
        awaitUploaded(server, cmd);
        Logreport.MsgItem item = uploaded(server, cmd);
        // resultCode is a string in the uploaded item, so the int 15012 passed to logEvent comes
        // back as "15012".
        assertEquals("15012", item.resultCode);
        assertEquals(42, item.positions.posId);
    }

    @Test
    public void failedUploadKeepsTheRecordForTheNextUpload() throws Exception {
        // Port 0 lets the OS choose a free port. Closing the socket at once leaves a URL that
        // refuses connections, so the upload fails quickly.
        ServerSocket socket = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        socket.close();
        init("2024", closed);
        SspTicketHelper.saveTicket("ticket-1");
        final String cmd = "retry_" + System.nanoTime();
        logError(cmd);
        // Gives the failing upload time to run before the test checks that the row is still there.
        Thread.sleep(1000);
        // The server starts only now, so it cannot have received the earlier attempt. The null
        // below only shows that nothing reached it.
        final ServerStandIn server = ServerStandIn.start();
        assertNull(uploaded(server, cmd));
        assertTrue("kept after the failed upload", stored(cmd));

        // Once the SDK points at the live server, the kept row must go out with a later upload and
        // then leave the database.
        init("2024", server.url());
        awaitUploaded(server, cmd);
    }

    @Test
    public void recordsQueuedWhenTheScheduledUploadFiresOfflineAreUploadedOnceOnline() throws Exception {
        final ServerStandIn server = ServerStandIn.start();
        init("2024", server.url());
        SspTicketHelper.saveTicket("ticket-1");
        // an error record uploads at once and drops the upload that an earlier test scheduled
        final String error = "error_" + System.nanoTime();
        logError(error);
        awaitUploaded(server, error);
        final String first = "offline_" + System.nanoTime();
        logInfo(first);
        // Info records are not sent at once, so the test waits only until the row is stored before
        // it goes offline.
        await("stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stored(first);
            }
        });
        // the reporter checks the network with the context of the SDK's first start in this JVM
        Field context = LogReporter.class.getDeclaredField("context");
        context.setAccessible(true);
        ConnectivityManager manager = (ConnectivityManager) ((Context) context.get(null))
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // A null active network means the reporter finds no connection when its scheduled upload
        // runs.
        connectivity.setActiveNetworkInfo(null);
        // the scheduled upload (every 5 s on the looper clock) fires while offline
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // A pause in real time, so that any upload started by the scheduled run has time to reach
        // the server before the test asserts that nothing arrived.
        Thread.sleep(500);
        assertNull(uploaded(server, first));
        // Restores the NetworkInfo saved before going offline instead of building a new one.
        connectivity.setActiveNetworkInfo(online);
        final String second = "online_" + System.nanoTime();
        logInfo(second);
        // The await needs both records on the server, so the record held back while offline must
        // still be uploaded after reconnecting.
        await("upload once online", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uploaded(server, first) != null && uploaded(server, second) != null;
            }
        });
    }
}
