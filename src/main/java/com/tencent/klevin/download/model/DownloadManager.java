/*
 * Process-wide holder of one Downloader. init validates both arguments and creates the
 * worker-package implementation only on the first successful call. Later calls are ignored, even
 * with a different config. getDownloader throws IllegalStateException until init has run.
 */
package com.tencent.klevin.download.model;

import android.content.Context;

public final class DownloadManager {

    private static volatile boolean initialized = false;
    private static Downloader downloader;

    public static void init(Context appContext, DownloadConfig config) {
        if (appContext == null) {
            throw new IllegalArgumentException("appContext is NULL");
        }
        if (config == null) {
            throw new IllegalArgumentException("config is NULL");
        }
        // The volatile flag is written after downloader is assigned, so a thread that reads true
        // also sees the downloader.
        if (!initialized) {
            downloader = new com.tencent.klevin.download.worker.DownloadManager(appContext, config);
            initialized = true;
        }
    }

    public static Downloader getDownloader() {
        if (!initialized) {
            throw new IllegalStateException("must invoke #init method first");
        }
        return downloader;
    }

}
