/*
 * Sends monitor URLs, one HTTP request each, on a single background thread. report() queues a task
 * per list that requests every URL in order; reportClick() applies this to click URLs only when a
 * click had an interaction. Empty or null lists queue nothing.
 */
package com.tapsdk.tapad.internal.monitor;

import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.InteractionInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports monitor URLs: one HTTP GET each, off the main thread. A failed report is logged.
 */
public class MonitorReporter {

    private static final MonitorReporter INSTANCE = new MonitorReporter();

    /**
     * A single thread runs queued reports one after another, in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static MonitorReporter getInstance() {
        return INSTANCE;
    }

    public void report(final List<String> urls) {
        if (urls == null || urls.isEmpty()) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    // Each URL has its own try block, so a bad URL or a failed connection is
                    // logged and the rest of the list is still sent.
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // getResponseCode() sends the request, using the connection's default GET
                        // method.
                        TapADLogger.d("monitor " + connection.getResponseCode() + " " + url);
                        connection.disconnect();
                    } catch (Exception e) {
                        TapADLogger.e("monitor failed " + url + ": " + e);
                    }
                }
            }
        });
    }

    /**
     * A click on the ad card counts only when the card opens something.
     */
    public void reportClick(List<String> clickMonitorUrls, InteractionInfo interactionInfo) {
        // A null interaction means the click opened nothing, so no click URLs are reported.
        if (interactionInfo != null) report(clickMonitorUrls);
    }
}
