/*
 * Sends the log request as protobuf bytes in an asynchronous POST to the configured log server's
 * api/log/report path and reports the outcome through Callback. Success needs HTTP 200, a body and
 * a zero code in the parsed answer; it then passes on the server's log level, record limit and
 * report interval. Every other outcome reaches onError once. A network failure or an unreadable
 * answer gets an SDK error code, a bad HTTP status gets its status code, and a nonzero answer code
 * gets the server's code and message.
 */
package com.tencent.klevin.core.report;

import android.util.Log;

import com.google.protobuf.nano.MessageNano;
import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.SdkManager;
import com.tencent.klevin.ad.common.AdErrorCode;
import com.tencent.klevin.protocol.logreport.nano.Logreport;
import com.tencent.klevin.support.http.Call;
import com.tencent.klevin.support.http.HttpClientHolder;
import com.tencent.klevin.support.http.HttpRequest;
import com.tencent.klevin.support.http.HttpResponse;
import com.tencent.klevin.support.http.MediaTypes;
import com.tencent.klevin.support.http.RequestBodies;

import java.io.IOException;

/**
 * Posts a log upload to the log server and hands back its answer. It logs through
 * android.util.Log only: a KlevinLog line would become a record that needs another upload.
 */
public class LogUploader {

    public interface Callback {
        void onSuccess(int level, int limit, int interval);

        void onError(int code, String msg);
    }

    /**
     * The callback must not be null, because every outcome calls it without a check.
     */
    public static void upload(Logreport.SDKReportLogCgiReqComp request, final Callback callback) {
        // The test-env flag picks which default base address getServerUrl receives;
        // "api/log/report" is appended to whatever it returns.
        KlevinConfig config = SdkManager.getInstance().getConfig();
        // 日志服务器地址不在代码中，占位主机；klevin.server 设置时指向该服务器
        String url = config.getServerUrl(config.isTestEnv() ? "https://test.log.ssp.example/" : "https://log.ssp.example/")
                + "api/log/report";
        HttpRequest httpRequest = new HttpRequest.HttpRequestBuilder()
                .url(url)
                .post(RequestBodies.create(MediaTypes.parse("application/x-protobuf"), MessageNano.toByteArray(request)))
                .build();
        HttpClientHolder.get().newCall(httpRequest).enqueue(new com.tencent.klevin.support.http.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(AdErrorCode.SDK_NETWORK_EXCEPTION.code, String.valueOf(e));
            }

            @Override
            public void onResponse(Call call, HttpResponse response) {
                try {
                    // For example, a 500 reply calls onError(500, "http status 500") without
                    // parsing the body.
                    if (response.code() != 200 || response.body() == null) {
                        callback.onError(response.code(), "http status " + response.code());
                        return;
                    }
                    Logreport.SDKReportLogCgiRspComp rsp = Logreport.SDKReportLogCgiRspComp.parseFrom(response.body().bytes());
                    if (rsp.code == 0) {
                        callback.onSuccess(rsp.logLevel, rsp.recordLimit, rsp.reportInterval);
                    } else {
                        callback.onError(rsp.code, rsp.errMsg);
                    }
                } catch (IOException e) {
                    Log.e("KLEVINSDK_FullLink", "log upload answer unreadable", e);
                    callback.onError(AdErrorCode.AD_REQUEST_RESPONSE_PARSE_EXCEPTION.code, String.valueOf(e));
                } finally {
                    // Runs on every path, including the early return for a bad status, so the
                    // response is always closed.
                    response.close();
                }
            }
        });
    }
}
