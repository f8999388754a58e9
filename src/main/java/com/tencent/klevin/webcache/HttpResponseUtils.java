package com.tencent.klevin.webcache;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.klevin.e.e.c0;

public class HttpResponseUtils {

    // 忽略大小写查找响应头
    public static String getHeader(c0 httpResponse, String headerName) {
        if (httpResponse == null || TextUtils.isEmpty(headerName)) {
            return null;
        }

        for (String name : httpResponse.q().a()) {
            if (headerName.equalsIgnoreCase(name)) {
                return httpResponse.b(name);
            }
        }
        return null;
    }

    public static long getContentLength(c0 httpResponse) {
        if (httpResponse == null) {
            return 0L;
        }

        String contentLength = getHeader(httpResponse, "Content-Length");

        long length = 0L;
        try {
            length = Long.parseLong(contentLength);
        } catch (Exception e) {
            Log.e("KLEVINSDK_okhttp", "get content length failed");
        }
        return length;
    }

    public static void closeResponse(c0 httpResponse) {
        if (httpResponse == null) {
            return;
        }
        try {
            if (!httpResponse.r()) {
                httpResponse.close();
            }
        } catch (Exception e) {
            Log.e("KLEVINSDK_okhttp", "close http response failed, error: " + e.getMessage());
        }
    }
}
