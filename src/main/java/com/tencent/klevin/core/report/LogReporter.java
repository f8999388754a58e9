/*
 * Collects SDK log and event records, queues them on a background thread and uploads them in
 * batches to a log-report endpoint. Callers (reportEvent, logEvent and the KlevinLog printer
 * installed by init) build a FullLinkRecord and post it to the handler. Message 1 stores the
 * record and starts a delayed batch upload, message 4 stores and uploads one error record at once,
 * and message 2 uploads every pending record. The upload callbacks delete or reset the sent
 * records, apply the level, record limit and interval returned by the server, and reschedule while
 * records remain. init must run before any record is posted.
 */
package com.tencent.klevin.core.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkManager;
import com.tencent.klevin.base.log.IARMLogPrinter;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.database.FullLinkRecord;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.NetworkUtils;
import com.tencent.klevin.utils.PackageUtils;
import com.tencent.klevin.utils.SignUtils;
import com.tencent.klevin.utils.TokenUtils;

import java.util.ArrayList;
import java.util.List;

public class LogReporter {
    /**
     * Set once by initHandler; handleMessage runs one message at a time on its thread.
     */
    private static Handler handler = null;
    /**
     * True while a message 2 is queued, so scheduleReport never queues a second one; cleared when
     * that message runs or is cancelled.
     */
    private static volatile boolean reportScheduled = false;
    private static Context context = null;
    /**
     * Delay in milliseconds before a batch upload; 5000 is five seconds until the server sends
     * another value.
     */
    private static int reportInterval = 5000;
    /**
     * Highest level that passes isLevelEnabled; the default 4 lets every level through.
     */
    private static int logLevel = 4;
    private static Sspservice.App app = null;
    // Levels: 0 error, 1 warn, 2 info, 3 debug, 4 verbose
    private static final IARMLogPrinter logPrinter = new IARMLogPrinter() {
        @Override
        public void v(String tag, String msg) {
            printLog(tag, msg, 4);
        }

        @Override
        public void w(String tag, String msg) {
            printLog(tag, msg, 1);
        }

        @Override
        public void e(String tag, String msg) {
            printLog(tag, msg, 0);
        }

        @Override
        public void s(String tag, String msg) {
            printLog(tag, msg, 0);
        }

        @Override
        public void d(String tag, String msg) {
            printLog(tag, msg, 3);
        }

        @Override
        public void i(String tag, String msg) {
            printLog(tag, msg, 2);
        }

        @Override
        public void e(String tag, String msg, Throwable th) {
            printLog(tag, msg, 0);
        }
    };

    /**
     * Drops the queued batch upload before an immediate one is handled; pending records then wait
     * for an upload callback or the next queued record to schedule again.
     */
    private static void cancelScheduledReport() {
        if (reportScheduled) {
            handler.removeMessages(2);
            reportScheduled = false;
        }
    }

    private static void scheduleIfPending() {
        // Runs after each upload result so records still in the store get another delayed upload.
        if (LogRecordStore.getPendingCount() > 0) {
            scheduleReport();
        }
    }

    private static Sspservice.App buildApp() {
        app = new Sspservice.App();
        // A non-numeric app id makes parseLong throw; when this runs on the handler thread,
        // handleMessage catches it and passes it to KlevinManager.reportException.
        app.appId = Long.parseLong(SdkManager.getInstance().getConfig().getAppId());
        app.appVer = PackageUtils.getVersionName(context);
        app.appPkg = PackageUtils.getPackageName(context);
        app.sdkVer = "2.11.0.3";
        return app;
    }

    private static void initHandler() {
        // Store inserts and uploads started by messages run on this single low-priority thread,
        // not on the thread that logged the event.
        HandlerThread handlerThread = new HandlerThread("LOG_REPORT");
        handlerThread.setPriority(Thread.MIN_PRIORITY);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Any Throwable, such as a failed cast of message.obj or a store error, is
                // reported instead of ending the looper thread.
                try {
                    super.handleMessage(message);
                    // 1: queue a record, 2: scheduled upload, 4: upload an error record at once
                    int what = message.what;
                    if (what == 1) {
                        LogRecordStore.insert((FullLinkRecord) message.obj);
                        // Starts the delay timer unless one is already queued, so many inserts
                        // within the interval share one batch upload.
                        LogReporter.scheduleReport();
                    } else if (what != 2) {
                        if (what == 4) {
                            LogReporter.cancelScheduledReport();
                            FullLinkRecord fullLinkRecord = (FullLinkRecord) message.obj;
                            LogRecordStore.insertImmediate(fullLinkRecord);
                            LogReporter.reportImmediately(fullLinkRecord);
                        }
                    } else if (NetworkUtils.isNetworkConnected(context)) {
                        reportScheduled = false;
                        List<FullLinkRecord> list = LogRecordStore.queryPending();
                        // The batch is marked before it goes to the uploader; the callbacks later
                        // delete it on success or reset it on error.
                        LogRecordStore.markReporting(list);
                        LogReporter.uploadRecords(list, true);
                    } else {
                        reportScheduled = false;
                    }
                } catch (Throwable th) {
                    KlevinManager.reportException(th);
                }
            }
        };
    }

    /**
     * Only the first call takes effect, since later calls find handler set. The application
     * context is kept, not the caller's. The printer is installed after initHandler because
     * printLog posts straight to handler.
     */
    public static void init(Context context) {
        if (handler == null) {
            LogReporter.context = context.getApplicationContext();
            initHandler();
            KlevinLog.setPrinter(logPrinter);
        }
    }

    /**
     * Lower numbers are more severe: with logLevel 1, level 3 (debug) fails 3 <= 1 and is dropped,
     * while level 0 and 1 pass.
     */
    private static boolean isLevelEnabled(int level) {
        return level <= logLevel;
    }

    private static void setLogLevel(int level) {
        // A server value of -2 keeps the current level.
        if (level != -2) {
            logLevel = level;
        }
    }

    private static void setReportInterval(int seconds) {
        // A server value of -1 keeps the current interval; otherwise seconds become milliseconds,
        // so 30 gives 30000.
        if (seconds != -1) {
            reportInterval = seconds * 1000;
        }
    }

    private static void scheduleReport() {
        // Returns without scheduling when a message 2 is already queued, there is no network or
        // the SDK is not initialized.
        if (reportScheduled || !NetworkUtils.isNetworkConnected(context) || !SdkManager.getInstance().isInitialized()) {
            return;
        }
        reportScheduled = true;
        // Recreates the thread and handler if init has not run.
        if (handler == null) {
            initHandler();
        }
        handler.sendEmptyMessageDelayed(2, reportInterval);
    }

    private static void reportImmediately(FullLinkRecord fullLinkRecord) {
        // Without an initialized SDK or a token the record stays in the store unsent.
        if (SdkManager.getInstance().isInitialized() && !TextUtils.isEmpty(TokenUtils.getToken())) {
            List<FullLinkRecord> list = new ArrayList<>();
            list.add(fullLinkRecord);
            LogRecordStore.markImmediateReporting(list);
            reportRecords(list);
        }
    }

    private static void reportRecords(List<FullLinkRecord> list) {
        uploadRecords(list, false);
    }

    private static void uploadRecords(final List<FullLinkRecord> list, boolean isScheduled) {
        // A null or empty list or a missing token skips the upload, so no callback runs and
        // nothing is rescheduled from here.
        if (list != null && list.size() != 0 && !TextUtils.isEmpty(TokenUtils.getToken())) {
            LogUploader.upload(buildRequest(LogRecordStore.toMsgItems(list)), new LogUploader.Callback() {
                @Override
                public void onSuccess(int level, int limit, int interval) {
                    Log.i("KLEVINSDK_FullLink", "cgiUpload onSuccess");
                    // Sent records are removed first, then the server settings are applied; limit
                    // goes to the store unchanged.
                    LogRecordStore.delete(list);
                    LogRecordStore.cleanUp();
                    setLogLevel(level);
                    LogRecordStore.setMaxRecordCount(limit);
                    setReportInterval(interval);
                    scheduleIfPending();
                }

                @Override
                public void onError(int code, String msg) {
                    Log.e("KLEVINSDK_FullLink", "cgiUpload onError code=" + code + " msg=" + msg);
                    // While the store is over its limit, resetReporting is skipped for this batch;
                    // cleanUp still runs either way.
                    if (!LogRecordStore.isOverLimit()) {
                        LogRecordStore.resetReporting(list);
                    }
                    LogRecordStore.cleanUp();
                    scheduleIfPending();
                }
            });
        }
    }

    private static Logreport.SDKReportLogCgiReqComp buildRequest(List<Logreport.MsgItem> list) {
        Logreport.SDKReportLogCgiReqComp request = new Logreport.SDKReportLogCgiReqComp();
        request.bizId = String.valueOf(1);
        // The config's test flag picks "dev", anything else "prod".
        request.env = SdkManager.getInstance().getConfig().isTestEnv() ? "dev" : "prod";
        request.msg = list.toArray(new Logreport.MsgItem[list.size()]);
        request.app = buildApp();
        // Milliseconds times 1000, so 1000 ms gives "1000000"; the same string is signed and sent,
        // so ticket and timestamp match.
        String timestamp = String.valueOf(System.currentTimeMillis() * 1000);
        request.sdkTicket = SignUtils.sign(TokenUtils.getToken(), timestamp);
        request.timestamp = timestamp;
        return request;
    }

    /**
     * Always message 1, even for level 0; needs handler, so calling before init throws
     * NullPointerException.
     */
    private static void postLogItem(FullLinkRecord fullLinkRecord) {
        Message message = handler.obtainMessage();
        message.what = 1;
        message.obj = fullLinkRecord;
        handler.sendMessage(message);
    }

    private static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Unlike logEvent, level-0 records are batched rather than sent at once. Before SDK init it
     * returns silently; exceptions, including the NullPointerException from a missing handler, are
     * printed and swallowed.
     */
    public static void reportEvent(String module, String requestId, String cmd, int resultCode, String errMsg, String param, int level, String message, String reportState, Sspservice.Position position, int costTime) {
        if (!SdkManager.getInstance().isInitialized()) {
            return;
        }
        try {
            if (isLevelEnabled(level)) {
                postLogItem(buildLogItem(module, requestId, cmd, String.valueOf(resultCode), errMsg, param, level, message, reportState, position, costTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Level 0 takes message 4 for an immediate upload; any other level takes message 1 and waits
     * for the batch.
     */
    private static void dispatchItem(FullLinkRecord fullLinkRecord) {
        Message message = handler.obtainMessage();
        int what = 1;
        if (fullLinkRecord.getMsgItem().logLevel == 0) {
            what = 4;
        }
        message.what = what;
        message.obj = fullLinkRecord;
        handler.sendMessage(message);
    }

    /**
     * Same filters as reportEvent, but error records go through dispatchItem and are uploaded at
     * once.
     */
    public static void logEvent(String module, String requestId, String cmd, int resultCode, String errMsg, String param, int level, String message, String reportState, Sspservice.Position position, int costTime) {
        if (!SdkManager.getInstance().isInitialized()) {
            return;
        }
        try {
            if (isLevelEnabled(level)) {
                dispatchItem(buildLogItem(module, requestId, cmd, String.valueOf(resultCode), errMsg, param, level, message, reportState, position, costTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null strings become "", so the protobuf message never carries null text; position may stay
     * null and resultCode arrives already converted to a string.
     */
    private static FullLinkRecord buildLogItem(String module, String requestId, String cmd, String resultCode, String errMsg, String param, int level, String message, String reportState, Sspservice.Position position, int costTime) {
        Logreport.MsgItem msgItem = new Logreport.MsgItem();
        msgItem.module = nullToEmpty(module);
        msgItem.requestId = nullToEmpty(requestId);
        msgItem.cmd = nullToEmpty(cmd);
        msgItem.resultCode = nullToEmpty(resultCode);
        msgItem.errMsg = nullToEmpty(errMsg);
        msgItem.param = nullToEmpty(param);
        msgItem.logLevel = level;
        msgItem.message = nullToEmpty(message);
        msgItem.msgTimestamp = System.currentTimeMillis();
        msgItem.reportState = nullToEmpty(reportState);
        msgItem.positions = position;
        msgItem.costTime = costTime;
        FullLinkRecord fullLinkRecord = new FullLinkRecord();
        fullLinkRecord.setMsgItem(msgItem);
        // Stores the monotonic System.nanoTime as a string next to the wall-clock msgTimestamp.
        fullLinkRecord.setNanoTime(String.valueOf(System.nanoTime()));
        return fullLinkRecord;
    }

    /**
     * Unlike reportEvent, this does not check SDK initialization; the tag goes into cmd, module is
     * "Log" and result code "0", and even level 0 is only queued.
     */
    private static void printLog(String tag, String msg, int level) {
        if (!isLevelEnabled(level)) {
            return;
        }
        postLogItem(buildLogItem("Log", "", tag, "0", "", "", level, msg, "", null, 0));
    }
}
