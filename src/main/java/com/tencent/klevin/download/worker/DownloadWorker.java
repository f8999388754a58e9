/*
 * Downloads one URL, or one byte range (a slice) of it, on the thread that calls run, and reports
 * a single final status to a state listener. Each pass of run's loop builds a request from the
 * task and the current URL, executes it, follows redirects, and hands 200, 201 or 206 responses to
 * handleResponse, which streams the body through a per-worker buffer into the file writer and
 * reports progress. Errors whose codes are in the retry list sleep for the policy's delay and loop
 * again; any other error marks the worker failed. stopWorker and cancel may run on another thread:
 * they set volatile flags, close the current request and interrupt a retry sleep. A detect worker
 * lets the resolver pick its slice from the first successful response.
 */
package com.tencent.klevin.download.worker;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.download.model.DetectResult;
import com.tencent.klevin.download.model.DownloadError;
import com.tencent.klevin.download.model.DownloadLog;
import com.tencent.klevin.download.model.DownloadStatus;
import com.tencent.klevin.download.model.PauseReason;
import com.tencent.klevin.download.buffer.BufferManager;
import com.tencent.klevin.download.buffer.StreamBuffer;
import com.tencent.klevin.download.core.DownloadComponents;
import com.tencent.klevin.download.core.io.DownloadFileWriter;
import com.tencent.klevin.download.core.net.DownloadRequest;
import com.tencent.klevin.download.core.slice.Slice;
import com.tencent.klevin.download.core.util.ErrorUtils;
import com.tencent.klevin.download.core.util.LogBuilder;
import com.tencent.klevin.download.util.DownloadUtils;
import com.tencent.klevin.download.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Single-use: started and finished are never reset, and result keeps the last status set, so run
 * is meant to be called once per instance.
 */
public class DownloadWorker implements Worker {
    private static final String TAG = "KLEVINSDK_DOWNLOAD::DownloadWorker";
    // errors in this list are retried instead of failing the worker
    private static final List<Integer> retriedErrorCodes = new ArrayList<>();
    /**
     * Shared by all workers, so each new worker gets the next id, starting at 1, whatever its
     * task.
     */
    private static final AtomicInteger workerIdCounter = new AtomicInteger();

    static {
        // Codes not added here, including any HTTP status that run passes straight to fail, end
        // the worker instead of retrying.
        retriedErrorCodes.add(-100100);
        retriedErrorCodes.add(-100002);
        retriedErrorCodes.add(-400002);
        retriedErrorCodes.add(-400003);
        retriedErrorCodes.add(-100500);
        retriedErrorCodes.add(-1);
    }

    /**
     * Receives bytes at absolute positions computed in handleResponse, starting at the slice start
     * or at 0; flushed after every response body.
     */
    private final DownloadFileWriter fileWriter;
    /**
     * Accumulates a compact trace of tags such as -RUN, -REQ, -RSP and -FAILED that getLog
     * returns.
     */
    private final LogBuilder logBuilder = new LogBuilder();
    /**
     * Timings and counters gathered while running; getStats builds a snapshot from it.
     */
    private final WorkerStats.Builder statsBuilder = new WorkerStats.Builder();
    private final DownloadTask task;
    private final DownloadComponents components;
    private final int taskId;
    private final int workerId;
    /**
     * Starts as the given URL and is replaced by each redirect location, so later requests,
     * including retries, go to the last location seen.
     */
    private String url;
    /**
     * Latest request, kept so stopWorker and cancel, running on another thread, can close it.
     */
    private DownloadRequest currentRequest;
    /**
     * Created per worker; supplies timeouts and delays, and both run and retry ask it whether
     * another attempt is allowed.
     */
    private RetryPolicy retryPolicy;

    /**
     * Listeners and resolver are cleared by cancel; users read each into a local first, so a
     * concurrent cancel cannot null it between the check and the call.
     */
    private Resolver resolver;
    private StateListener stateListener;
    private ProgressListener progressListener;

    /**
     * A detect worker sends no Range header until the resolver has assigned a slice; sliced
     * records that this resolution has already happened.
     */
    private boolean detectWorker;
    private boolean sliced;

    /**
     * Final status sent to the state listener: COMPLETE from onSuccess, FAILED from fail, PAUSE
     * from markStopped; it stays null after onSliceError, so no onResult follows then.
     */
    private TaskStatus result;
    /**
     * Redirects followed so far; with a maximum of 5, five redirects are followed and a sixth one
     * makes the next loop pass fail.
     */
    private int redirectCount;
    /**
     * Byte range this worker owns; null means the whole resource, written from position 0.
     * handleResponse advances it as bytes are written.
     */
    private Slice slice;
    /**
     * Volatile because stopWorker and cancel set them from another thread while run and
     * handleResponse poll them between steps.
     */
    private volatile boolean stopped;
    /**
     * True only while retry sleeps, so stop and cancel interrupt the worker thread only during
     * that sleep.
     */
    private volatile boolean retrying;
    /**
     * Set once run begins; before that, stopWorker records the PAUSE result itself.
     */
    private boolean started;
    /**
     * Set by onSuccess, fail and onSliceError; run checks it after each attempt to leave its loop.
     */
    private boolean finished;
    private volatile boolean destroyed;
    /**
     * Thread executing run, recorded so a stop during a retry sleep can interrupt it.
     */
    private Thread workerThread;

    /**
     * Takes a fresh retry policy from the components and the next worker id; a given slice's range
     * goes into the stats now, while a detect worker's range is recorded once the resolver picks
     * it.
     */
    protected DownloadWorker(String url, DownloadTask task, DownloadComponents components, DownloadFileWriter fileWriter,
                             Slice slice, boolean detectWorker) {
        this.url = url;
        taskId = task.getTaskId();
        this.detectWorker = detectWorker;
        this.task = task;
        this.components = components;
        this.retryPolicy = components.createRetryPolicy();
        workerId = workerIdCounter.incrementAndGet();
        this.fileWriter = fileWriter;
        this.slice = slice;

        Logger.debug(TAG,
                "DownloadWorker() called with: TASK_ID=[" + this.taskId
                        + "], WORKER_ID=[" + this.workerId
                        + "], slice=[" + slice
                        + "], isDetectWorker=[" + detectWorker + "]");
        logBuilder.reset();
        logBuilder.setId(workerId).begin().append("-CW", false, slice, detectWorker);
        statsBuilder.addWorkerId(workerId);
        if (slice != null) {
            statsBuilder.setRangeStart(slice.getStart()).setRangeEnd(slice.getEnd());
        }
    }

    private void markDestroyed() {
        destroyed = true;
    }

    /**
     * Blocks the worker thread for the policy's delay so run's loop can send a new request
     * afterwards; it ends the worker instead when the task was detected as not resumable or the
     * policy allows no more attempts. An interrupt from stop or cancel cuts the sleep short and is
     * caught here, and run's loop condition then sees the flag.
     */
    private void retry() {
        if (stopped || destroyed) {
            return;
        }

        if (task.getDetectResult() == DetectResult.NON_SUPPORT_RESUME) {
            fail(-400005, null);
            return;
        }

        if (!retryPolicy.canRetry()) {
            fail(-100004, null);
            return;
        }

        long retryTime = retryPolicy.getRetryDelay();
        logBuilder.append("-RETRY", true, redirectCount, retryTime);
        Logger.debug(TAG,
                "[RETRY] TASK_ID=[" + this.taskId
                        + "], WORKER_ID=[" + this.workerId
                        + "], retry=[" + retryPolicy.getRetryCount()
                        + "], sleep=[" + retryTime + "]");
        try {
            retrying = true;
            // Sleep time is counted as planned even when an interrupt shortens it.
            statsBuilder.addSleepTime(retryTime).incrementRetryCount();
            Thread.sleep(retryTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        retrying = false;
    }

    /**
     * Total time runs from the start of run to here, so it includes connects, redirects and retry
     * sleeps.
     */
    private void onSuccess() {
        finished = true;
        result = new TaskStatus(DownloadStatus.COMPLETE);
        logBuilder.append("-SUCCESS", true);

        long usedTime = SystemClock.elapsedRealtime() - startTime;
        statsBuilder.setTotalTime(usedTime);
        Logger.debug(TAG,
                "[SUCCESS] called with: TASK_ID=[" + this.taskId
                        + "], WORKER_ID=[" + this.workerId
                        + "], result=[" + result
                        + "], usedTime=[" + usedTime + "]");
    }

    /**
     * Pauses the worker from outside its thread: the flag is polled by run and handleResponse, the
     * current request is closed, and the thread is interrupted only while it sleeps in retry; the
     * final status becomes PAUSE with the given reason.
     */
    @Override
    public void stopWorker(PauseReason stopReason) {
        Logger.debug(TAG,
                "stopWorker() TASK_ID=[" + this.taskId
                        + "], WORKER_ID=[" + this.workerId + "]");

        stopped = true;
        // Stored before markStopped, which builds the PAUSE status from it.
        this.stopReason = stopReason;
        logBuilder.append("-SW", true, stopReason);
        // Before run has started the PAUSE result is recorded here; otherwise run records it after
        // its loop.
        if (!started) {
            markStopped();
        }

        DownloadRequest request = currentRequest;
        if (request != null) {
            request.close();
        }

        if (retrying) {
            Thread thread = workerThread;
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    /**
     * Unlike stopWorker, drops the listeners and the resolver and sets destroyed, so every flag
     * check in run and handleResponse bails out and run sends no result at all.
     */
    @Override
    public void cancel() {
        Logger.debug(TAG,
                "[DESTROY_WORKER] TASK_ID=[" + this.taskId
                        + "], WORKER_ID=[" + this.workerId + "]");
        logBuilder.append("-DW", true);
        stateListener = null;
        progressListener = null;
        resolver = null;
        markDestroyed();
        DownloadRequest request = currentRequest;
        if (request != null) {
            request.close();
        }

        if (retrying) {
            Thread thread = workerThread;
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    @Override
    public int getWorkerId() {
        return workerId;
    }

    /**
     * Snapshot at call time; counters updated later by the running worker are not reflected in it.
     */
    @Override
    public WorkerStats getStats() {
        return statsBuilder.build();
    }

    @Override
    public StringBuffer getLog() {
        return logBuilder.getLog();
    }

    private PauseReason stopReason;
    private long startTime;

    /**
     * Loops over request attempts until the worker finishes, stops or is cancelled, then sends at
     * most one result to the state listener. Any Throwable is passed to reportException and not
     * rethrown.
     */
    @Override
    public void run() {
        try {
            workerThread = Thread.currentThread();
            startTime = SystemClock.elapsedRealtime();
            logBuilder.append("-RUN", true);
            Logger.debug(TAG,
                    "[RUNNING] TASK_ID=[" + this.taskId
                            + "], WORKER_ID=[" + this.workerId
                            + "], thread = [" + workerThread.getName()
                            + "], startTime =[" + startTime + "]");

            started = true;

            while (!stopped && !destroyed) {
                if (redirectCount > components.getMaxRedirectCount()) {
                    fail(-100700, null);
                    break;
                }

                // Checked before every request, including the first, so an exhausted policy ends
                // the worker even without a new error.
                if (!retryPolicy.canRetry()) {
                    fail(-100004, null);
                    break;
                }

                int err = 0;
                String msg = null;

                // A new request each pass, exposed through currentRequest for stop and cancel, and
                // closed in finally whatever the outcome.
                DownloadRequest request = components.createRequest();
                prepareRequest(request);
                currentRequest = request;
                try {
                    Logger.debug(TAG,
                            "[ >>> REQ >>> ] TASK_ID=[" + this.taskId
                                    + "], WORKER_ID=[" + this.workerId + "], url = [" + url + "]");
                    Logger.debug(TAG,
                            "[ >>> REQ >>> ] TASK_ID=[" + this.taskId
                                    + "], WORKER_ID=[" + this.workerId
                                    + "], headers=[" + request.getHeaders() + "]");
                    // the cookie value itself is not written to the logs
                    String cookieLog = TextUtils.isEmpty(request.getCookie()) ? "" : "***";
                    Logger.debug(TAG, "[ >>> REQ >>> ] TASK_ID=[" + this.taskId
                            + "], WORKER_ID=[" + this.workerId
                            + "], cookie=[" + cookieLog + "]");
                    logBuilder.append("-REQ", true, request.getHeaders(), "cookie=" + cookieLog);

                    long st = SystemClock.elapsedRealtime();
                    DownloadRequest.Response response = request.execute();
                    if (stopped || destroyed) {
                        // stopped while connecting: no result is reported
                        return;
                    }
                    // Measures only execute, from sending to receiving the response, and feeds it
                    // to both the stats and the retry policy.
                    long connTime = SystemClock.elapsedRealtime() - st;
                    statsBuilder.addConnectTime(connTime);
                    retryPolicy.recordConnectTime(connTime);

                    if (response != null) {
                        int httpCode = response.getCode();
                        logBuilder.append("-RSP", true, httpCode, response.getHeaders());
                        Logger.debug(TAG, "[ <<< RSP <<< ] TASK_ID=[" + this.taskId
                                + "], WORKER_ID=[" + this.workerId
                                + "], httpCode = [" + httpCode + "]");
                        Logger.debug(TAG, "[ <<< RSP <<< ] TASK_ID=[" + this.taskId
                                + "], WORKER_ID=[" + this.workerId
                                + "], headers=[" + response.getHeaders() + "]");
                        // A redirect sets no result, so finished stays false and the next pass
                        // sends the request to the new location.
                        if (DownloadUtils.isRedirect(httpCode)) {
                            //redirect
                            redirectCount++;
                            String location = url = response.getLocation();
                            logBuilder.append("-302", false, location);
                            statsBuilder.setRedirectCount(redirectCount);
                            Logger.debug(TAG,
                                    "[REDIRECT] TASK_ID=[" + this.taskId
                                            + "], WORKER_ID=[" + this.workerId
                                            + "], location = [" + url + "]");
                        } else if (httpCode == 200 || httpCode == 201 || httpCode == 206) {
                            //success
                            handleResponse(httpCode, response);
                        } else {
                            //unexpected http code, not retry
                            fail(httpCode, null);
                        }
                    } else {
                        //response null
                        fail(-100003, null);
                    }
                } catch (Exception e) {
                    // Exceptions, including IOExceptions rethrown by handleResponse, become an
                    // error code and message; the retry decision is made only after finally has
                    // closed the request.
                    Logger.error(TAG, "ERR [run]", e);
                    err = ErrorUtils.getErrorCode(e);
                    msg = ErrorUtils.getErrorMessage(e);
                } finally {
                    request.close();
                }

                // err stays 0 when no exception was thrown, so nothing more is handled for that
                // pass.
                if (err != 0) {
                    handleError(err, msg);
                }

                if (finished) {
                    break;
                }
            }

            // A stop seen during the loop yields PAUSE, overwriting any result set earlier, even
            // COMPLETE.
            if (stopped) {
                markStopped();
            }

            if (!destroyed) {
                notifyResult(result);
            }
        } catch (Throwable e) {
            KlevinManager.reportException(e);
        }
    }

    /**
     * Errors after a stop or cancel are dropped, so closing the request from stopWorker or cancel
     * never becomes a failure or a retry.
     */
    private void handleError(int errCode, String msg) {
        if (stopped || destroyed) {
            return;
        }
        Logger.debug(TAG,
                "[HDL_ERR] called with: TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId
                        + "], err=[" + errCode + "], msg=[" + msg + "]");
        if (retriedErrorCodes.contains(errCode)) {
            retry();
        } else {
            fail(errCode, msg);
        }
    }

    /**
     * Builds each request from current state: the possibly redirected url, policy timeouts, the
     * optional temp file name and referrer, gzip, task headers, then Range and Host. run calls it
     * before every attempt, so a slice assigned by the resolver shows up in the next request.
     */
    private void prepareRequest(DownloadRequest request) {
        request.setUrl(url);
        request.setConnectTimeout(retryPolicy.getConnectTimeout());
        request.setReadTimeout(retryPolicy.getReadTimeout());
        String fileName = task.getTempFileName();
        if (!TextUtils.isEmpty(fileName)) {
            request.setFileName(fileName);
        }
        String referer = task.getReferrer();
        if (!TextUtils.isEmpty(referer) && !referer.equals("-1")) {
            request.setReferrer(referer);
        }
        request.setMethod("GET");
        addEncodingHeader(request);
        addCustomHeaders(request);
        // Comes after addCustomHeaders, so the Range decision is made last; a slice with start 0
        // and end 1023 gives bytes=0-1023.
        if (detectWorker && !sliced) {
            request.removeHeader("Range");
        } else if (slice != null) {
            request.addHeader("Range", "bytes=" + slice.getStart() + "-" + slice.getEnd());
        }
        if (task.getStage() == 1) {
            request.addHeader("Host", task.getHost());
        } else {
            request.removeHeader("Host");
        }
    }

    /**
     * Marks the worker finished with FAILED; run then leaves its loop and reports it, unless a
     * stop turns it into PAUSE or a cancel suppresses it.
     */
    private void fail(int errorCode, String msg) {
        finished = true;
        result = new TaskStatus(DownloadStatus.FAILED, new DownloadError(errorCode, msg));
        logBuilder.append("-FAILED", true, errorCode, msg);
        Logger.debug(TAG, "[FAILED] called with: TASK_ID=[" + this.taskId
                + "], WORKER_ID=[" + this.workerId
                + "], result=[" + result + "]");
    }

    @Override
    public void setResolver(Resolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Called from stopWorker before run starts and from run after its loop, so a stop before run
     * calls it twice, both times producing the same PAUSE status.
     */
    private void markStopped() {
        result = new TaskStatus(DownloadStatus.PAUSE, stopReason);
        logBuilder.append("-CANCEL", true, stopReason);
        Logger.debug(TAG, "[CANCEL] called with: TASK_ID=[" + this.taskId
                + "], WORKER_ID=[" + this.workerId + "], result = [" + result + "]");
    }

    /**
     * Reads the listener into a local because cancel may clear the field; a null result, as left
     * by onSliceError, sends nothing.
     */
    private void notifyResult(TaskStatus result) {
        StateListener stateListener = this.stateListener;
        if (stateListener != null && result != null) {
            stateListener.onResult(workerId, result);
        }
    }

    private void addEncodingHeader(DownloadRequest request) {
        request.addHeader("Accept-Encoding", "gzip");
    }

    /**
     * Reports a response that does not match the slice directly to the listener's onError and ends
     * the loop without setting result, so no onResult follows; these errors are never retried.
     */
    private void onSliceError(int errCode, String msg) {
        finished = true;
        logBuilder.append("-SLICE_ERR", true, errCode, msg);
        StateListener stateListener = this.stateListener;
        if (stateListener != null) {
            stateListener.onError(this, new DownloadError(errCode, msg));
        }
    }

    /**
     * Validates a successful response and streams its body to the file. A detect worker's first
     * response goes to the resolver, which picks the slice; a slice worker instead requires 206, a
     * Content-Range naming its exact range and a Content-Length equal to its length. The body is
     * read into a per-worker buffer and written at increasing positions until end of stream, slice
     * completion or a stop. Exceptions reach run only when the worker was not stopped or
     * cancelled.
     */
    private void handleResponse(int httpCode,
                                DownloadRequest.Response response) throws IOException {
        if (stopped || destroyed) {
            return;
        }
        Resolver resolver = this.resolver;
        //detect worker: the resolver decides the slice from the first response
        if (detectWorker && resolver != null && !sliced) {
            // A null slice from the resolver leaves the worker without a range, so the whole body
            // is written from position 0.
            slice = resolver.resolve(this, response, url);
            sliced = true;
            logBuilder.append("-DO_SLICE", true, slice);
            if (slice != null) {
                statsBuilder.setRangeStart(slice.getStart()).setRangeEnd(slice.getEnd());
            }
        } else if (slice != null) {//子下载任务校验
            if (httpCode != 206) {
                //NOT 206
                onSliceError(-100005, "HttpStatus Code is NOT 206");
                return;
            }

            String contentRange = response.getHeader("Content-Range");
            if (TextUtils.isEmpty(contentRange)) {
                //no Content-Range header
                onSliceError(-100005, "No Content-Range Header");
                return;
            }
            // For a slice 1024-2047 the header must contain "bytes 1024-2047", as in "bytes
            // 1024-2047/4096"; lowercasing the header first lets "Bytes" match too.
            String expected = "bytes " + slice.getStart() + "-" + slice.getEnd();
            if (!contentRange.toLowerCase().contains(expected)) {
                //Content-Range judgement
                onSliceError(-100005, "Content-Range error:[" + contentRange + "], should:[" + expected + "]");
                return;
            }
            String contentLength = response.getHeader("Content-Length");//分片下载的contentLength
            long contentLen = DownloadUtils.toLong(contentLength);
            // The declared length must equal the slice's remaining length exactly; any difference
            // ends the worker through onSliceError.
            if (contentLen != slice.getLength()) {
                //length judgement
                onSliceError(-100005, "Content-Length error:[" + contentLen + "], should:[" + slice.getLength() + "]");
                return;
            }
        }

        // Checked again so that a stop or cancel arriving during validation writes nothing.
        if (stopped || destroyed) {
            return;
        }

        logBuilder.append("-H_RSP", true);
        BufferManager bufferManager =
                components.getBufferManager();

        Logger.debug(TAG,
                "[WRITE] TASK_ID=[" + this.taskId
                        + "], WORKER_ID=[" + this.workerId
                        + "], slice = [" + slice + "]");
        InputStream in = response.getInputStream();
        try {
            long startPosition = slice != null ? slice.getStart() : 0;
            ProgressListener progressListener = this.progressListener;
            // Buffer held under the worker id; released in finally on every path, including stops
            // and exceptions.
            StreamBuffer streamBuffer = bufferManager.requireBuffer(workerId);
            // One fifth of the remote size; elapseIdx rises by one each time the running total
            // reaches the next fifth, e.g. size 1000 gives step 200, so the index becomes 2 once
            // 200 bytes are written.
            long elapseStep = task.getRemoteFileSize() / 5;
            // Passed to every buffer read: -1 without a slice, otherwise the slice's remaining
            // length, refreshed after each write.
            long readPerTime = -1;
            if (slice != null) {
                readPerTime = slice.getLength();
            }
            long totalBytes = 0;
            int elapseIdx = 1;

            logBuilder.append("-WRITE", false);
            long writeStartTime = SystemClock.elapsedRealtime();
            while (!stopped && !destroyed) {
                int size = streamBuffer.read(in, readPerTime);
                // -1 marks the end of the stream; 0 loops again, which also rechecks the stop
                // flags.
                if (size == -1) {
                    break;
                } else if (size == 0) {
                    continue;
                }
                if (stopped || destroyed) {
                    break;
                }
                DownloadLog.beginSection("write_bytes");
                long curTime = SystemClock.elapsedRealtime();
                // The count returned by the writer, not size, drives the position, totals, policy
                // and progress.
                int write = fileWriter.write(streamBuffer.flipForReading(), startPosition);
                statsBuilder.addWriteTime(SystemClock.elapsedRealtime() - curTime);
                DownloadLog.endSection();
                totalBytes += write;
                if (totalBytes >= elapseStep * elapseIdx) {
                    elapseIdx++;
                }
                retryPolicy.addWrittenBytes(write);
                if (slice != null) {
                    //update slice size
                    slice.advance(write);
                    if (progressListener != null) {
                        progressListener.onSliceUpdate(workerId, slice);
                    }

                    // On completion progress is reported here because the break skips the shared
                    // report below; anything left in the stream is not read.
                    if (slice.isDone()) {
                        //slice done
                        Logger.debug(TAG,
                                "[SLICE_DONE] TASK_ID=[" + this.taskId
                                        + "], WORKER_ID=[" + this.workerId
                                        + "], slice = [" + slice + "]");
                        if (progressListener != null) {
                            progressListener.onProgress(workerId, write);
                        }
                        logBuilder.append("-SLICE_DONE", true, slice);
                        break;
                    } else {
                        readPerTime = slice.getLength();
                    }
                }
                startPosition += write;
                if (progressListener != null) {
                    progressListener.onProgress(workerId, write);
                }
                // Empties the buffer for the next read.
                streamBuffer.clear();
            }
            logBuilder.append("-TOTAL", true, totalBytes);

            // A stop during streaming returns without onSuccess, so finished stays false and run's
            // loop ends on the flag, giving PAUSE, or no result after a cancel.
            if (stopped || destroyed) {
                return;
            }

            // Speed is bytes per millisecond: 500000 bytes in 250 ms gives 2000; a zero duration
            // leaves speed unset and avoids dividing by zero.
            long writeTime = SystemClock.elapsedRealtime() - writeStartTime;
            statsBuilder.setReadTime(streamBuffer.getTotalReadTime());
            if (writeTime > 0) {
                statsBuilder.setSpeed(totalBytes / writeTime);
            }
            onSuccess();
        } catch (Exception e) {
            // While stopped or cancelled, the exception is swallowed and run's loop ends on the
            // flag.
            if (!stopped && !destroyed) {
                Logger.error(TAG, "ERR [handleResponse]", e);
                throw e;
            }
        } finally {
            // Runs on every exit, including early returns, so the stream, buffer and writer are
            // always closed, released and flushed.
            in.close();
            bufferManager.releaseBuffer(workerId);
            fileWriter.flush();
        }
    }

    /**
     * Only task headers whose keys start with httpHeader_ are sent, with the prefix cut off: an
     * entry httpHeader_User-Agent becomes a User-Agent header; other keys are ignored.
     */
    private void addCustomHeaders(DownloadRequest request) {
        Map<String, String> headers = task.getHeaders();
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey().startsWith("httpHeader_")) {
                request.addHeader(entry.getKey().substring("httpHeader_".length()), entry.getValue());
            }
        }
    }
}
