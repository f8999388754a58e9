package com.tencent.klevin.support.http;

public class RequestHelper {

    /** Retries after a failed connection, up to this many times (none when 0 or less). */
    public static void setMaxRetries(HttpRequest request, int maxRetries) {
        request.maxRetries = maxRetries;
    }
}
