/*
 * Runs download and install actions for an ad's app on behalf of click handlers. Each click builds
 * an Action, and execute() runs it against this presenter. start() marks the state STARTED on the
 * caller's thread, then spawns a thread that runs download(). download() streams the file into a
 * ".part" file beside the ApkFileUtils path, resuming with an HTTP Range request, and renames it
 * once the body is complete. The worker thread reports back only through post(), which changes the
 * state and calls the listener on the main looper; pauseRequested, set by ToggleDownloadAction, is
 * polled between reads to stop the loop.
 */
package com.tapsdk.tapad.internal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an ad's app file over HTTP and installs it. The download runs on its own thread; the
 * state changes and the progress (0-100) reach the listener on the main thread.
 */
public class DownloadPresenter {

    public enum DownloadState {
        DEFAULT, STARTED, PAUSED, FINISHED, ERROR
    }

    public interface DownloadListener {

        void onDownloadStop();

        void onDownloadProgress(int progress);

        void onDownloadPaused();

        void onDownloadStart();

        void onDownloadFinish();

        void onDownloadError();
    }

    /**
     * What a click asks the presenter to do.
     */
    public abstract static class Action {

        abstract void run(DownloadPresenter presenter);
    }

    /**
     * Downloads the app file, going on from the part already on disk.
     */
    public static class StartDownloadAction extends Action {

        final AdInfo adInfo;

        public StartDownloadAction(AdInfo adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        void run(DownloadPresenter presenter) {
            presenter.start(adInfo, false);
        }
    }

    /**
     * Downloads the app file again from its start.
     */
    public static class RetryDownloadAction extends StartDownloadAction {

        public RetryDownloadAction(AdInfo adInfo) {
            super(adInfo);
        }

        @Override
        void run(DownloadPresenter presenter) {
            presenter.start(adInfo, true);
        }
    }

    /**
     * Pauses a running download, or goes on with a paused one.
     */
    public static class ToggleDownloadAction extends Action {

        @Override
        void run(DownloadPresenter presenter) {
            // Only STARTED and PAUSED react; after a pause request the state stays STARTED until
            // the posted PAUSED change runs on the main thread.
            if (presenter.state == DownloadState.STARTED) {
                presenter.pauseRequested = true;
            } else if (presenter.state == DownloadState.PAUSED) {
                // Resumes the ad that start() last kept, continuing from the existing part file.
                presenter.start(presenter.adInfo, false);
            }
        }
    }

    /**
     * Hands the downloaded file to the system installer.
     */
    public static class InstallAction extends Action {

        final AdInfo adInfo;

        public InstallAction(AdInfo adInfo) {
            this.adInfo = adInfo;
        }

        @Override
        void run(DownloadPresenter presenter) {
            File file = ApkFileUtils.getApkFile(presenter.activity, adInfo);
            // The final file only exists after a completed download has been renamed from its part
            // file, so an unfinished download installs nothing.
            if (!file.exists()) return;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // Added so the installer screen can start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            presenter.activity.startActivity(intent);
        }
    }

    private final Activity activity;
    private final DownloadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by start() on the caller's thread and by post()'s runnable on the main thread, and
     * read from both, hence volatile.
     */
    private volatile DownloadState state = DownloadState.DEFAULT;
    private volatile int progress;
    /**
     * Set by ToggleDownloadAction, cleared by start(), and read by the download thread before each
     * read.
     */
    private volatile boolean pauseRequested;
    /**
     * Kept by start() so ToggleDownloadAction can resume without being given the ad again.
     */
    private AdInfo adInfo;

    public DownloadPresenter(Activity activity, DownloadListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public DownloadState getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public void execute(Action action) {
        action.run(this);
    }

    private void start(final AdInfo adInfo, final boolean fromStart) {
        // A start while STARTED is ignored, so a click during a running download does not launch a
        // second thread.
        if (state == DownloadState.STARTED) return;
        this.adInfo = adInfo;
        // Cleared before the thread starts; otherwise a resumed download would stop before its
        // first read.
        pauseRequested = false;
        state = DownloadState.STARTED;
        listener.onDownloadStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(adInfo, fromStart);
            }
        }, "tapad-download").start();
    }

    private void download(AdInfo adInfo, boolean fromStart) {
        File file = ApkFileUtils.getApkFile(activity, adInfo);
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            // A retry ignores the bytes already on disk; a plain start resumes from the part
            // file's length.
            long done = fromStart ? 0 : part.length();
            connection = (HttpURLConnection) new URL(adInfo.appInfo.apkUrl).openConnection();
            if (done > 0) connection.setRequestProperty("Range", "bytes=" + done + "-");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // 服务端不支持断点续传时从头下载
            if (code == HttpURLConnection.HTTP_OK) done = 0;
            // Example: 3000 bytes on disk and a 206 response with a length of 7000 give a total of
            // 10000; an unknown length (-1) falls back to apkSize.
            long length = connection.getContentLength();
            long total = length < 0 ? adInfo.appInfo.apkSize : done + length;
            InputStream in = connection.getInputStream();
            // Appends only when resuming; because a 200 response resets done to 0, the part file
            // is overwritten rather than having a full body appended to it.
            OutputStream out = new FileOutputStream(part, done > 0);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // The pause flag is checked before each read, so a pause stops the loop after the
                // current buffer is written.
                while (!pauseRequested && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Posts only when the whole percent changes, e.g. 5,000,000 of 20,000,000
                    // bytes gives 25. The total > 0 check avoids dividing by zero when no size is
                    // known.
                    if (total > 0 && done * 100 / total != progress) {
                        progress = (int) (done * 100 / total);
                        post(DownloadState.STARTED);
                    }
                }
            } finally {
                // Both streams are closed even when a read or write fails.
                out.close();
                in.close();
            }
            // A paused download leaves its part file in place, so the next start resumes from that
            // length.
            if (pauseRequested) {
                post(DownloadState.PAUSED);
                return;
            }
            // The part file is renamed only after the whole body has arrived; a failed rename is
            // reported as ERROR like any other IOException.
            if (!part.renameTo(file)) throw new IOException("cannot move " + part + " to " + file);
            // Set to 100 even when the total was unknown and no percentages were posted.
            progress = 100;
            post(DownloadState.FINISHED);
        } catch (IOException e) {
            TapADLogger.e("download failed: " + e);
            // The part file stays on disk: a StartDownloadAction resumes from it, while a
            // RetryDownloadAction rewrites it from byte 0.
            post(DownloadState.ERROR);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Moves to the new state on the main thread and tells the listener.
     */
    private void post(final DownloadState newState) {
        // Captures progress on the worker thread, so the listener gets the value at post time even
        // if the download moves on before the runnable runs.
        final int current = progress;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The state only changes once this runnable runs on the main thread, so getState()
                // lags the worker thread by one posted message.
                state = newState;
                switch (newState) {
                    case STARTED:
                        listener.onDownloadProgress(current);
                        break;
                    case PAUSED:
                        listener.onDownloadPaused();
                        break;
                    case FINISHED:
                        listener.onDownloadFinish();
                        break;
                    // Covers ERROR; DEFAULT is never posted.
                    default:
                        listener.onDownloadError();
                        break;
                }
            }
        });
    }
}
