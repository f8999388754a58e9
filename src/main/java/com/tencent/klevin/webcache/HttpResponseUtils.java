/*
 * Static helpers over an HTTP response: a header lookup that ignores case, a Content-Length reader
 * built on that lookup, and a close that skips responses already closed and logs any failure
 * instead of throwing.
 */
package com.tencent.klevin.webcache;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.klevin.support.http.HttpResponse;

public class HttpResponseUtils {

    // 忽略大小写查找响应头
    public static String getHeader(HttpResponse httpResponse, String headerName) {
        if (httpResponse == null || TextUtils.isEmpty(headerName)) {
            return null;
        }

        for (String name : httpResponse.headers().names()) {
            if (headerName.equalsIgnoreCase(name)) {
                return httpResponse.header(name);
            }
        }
        return null;
    }

    public static long getContentLength(HttpResponse httpResponse) {
        if (httpResponse == null) {
            return 0L;
        }

        String contentLength = getHeader(httpResponse, "Content-Length");

        long length = 0L;
        // A missing header passes null to parseLong, which throws and is caught, so a missing or
        // non-numeric value yields 0.
        try {
            length = Long.parseLong(contentLength);
        } catch (Exception e) {
            Log.e("KLEVINSDK_okhttp", "get content length failed");
        }
        return length;
    }

    public static void closeResponse(HttpResponse httpResponse) {
        if (httpResponse == null) {
            return;
        }
        try {
            if (!httpResponse.isClosed()) {
                httpResponse.close();
            }
        } catch (Exception e) {
            Log.e("KLEVINSDK_okhttp", "close http response failed, error: " + e.getMessage());
        }
    }
}
