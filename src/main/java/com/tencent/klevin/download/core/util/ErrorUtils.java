/*
 * Maps exceptions to numeric error codes by testing their type and then their message in a fixed
 * order where the first match wins, and formats a short message from class name and text.
 */
package com.tencent.klevin.download.core.util;

import com.tencent.klevin.download.worker.DownloadException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * 异常对应的错误码（见 DownloadError）；其他 IO 异常为 -1，会重试
 */
public final class ErrorUtils {

    public static int getErrorCode(Exception e) {
        // A DownloadException's own code takes precedence over every other test.
        if (e instanceof DownloadException) {
            return ((DownloadException) e).getCode();
        }
        if (e instanceof UnknownHostException) {
            return -100300;
        }
        if (e instanceof SocketTimeoutException) {
            return -100100;
        }
        if (e instanceof SSLException) {
            return -120000;
        }
        if (e instanceof ConnectException) {
            return -100400;
        }
        // String.valueOf turns a null message into the text null, so the contains tests below
        // never see null.
        String msg = String.valueOf(e.getMessage());
        if (msg.contains("ENOSPC") || msg.contains("No space left")) {
            return -300010;
        }
        // ConnectException is a SocketException but already returned above, so only other socket
        // errors mentioning reset get this code.
        if (e instanceof SocketException && msg.contains("reset")) {
            return -100500;
        }
        // Exceptions outside IOException, such as runtime exceptions, get -400001.
        return e instanceof IOException ? -1 : -400001;
    }

    public static String getErrorMessage(Exception e) {
        return e.getClass().getSimpleName() + ": " + e.getMessage();
    }
}
