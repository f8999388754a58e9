/*
 * Builds and runs one HTTP request over HttpURLConnection: callers set URL, method, timeouts and
 * headers, call execute, then read the status, headers, redirect target and body from the returned
 * Response. The live connection is kept in a volatile field so close can disconnect it from
 * another thread. The body stream is wrapped so that a stream ending before Content-Length becomes
 * an exception instead of a normal end.
 */
package com.tencent.klevin.download.core.net;

import com.tencent.klevin.download.util.DownloadUtils;
import com.tencent.klevin.download.worker.DownloadException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次下载请求（HttpURLConnection）。不跟随重定向：由 DownloadWorker 自己处理。
 */
public class DownloadRequest {
    /**
     * LinkedHashMap keeps headers in insertion order, and adding the same name again replaces its
     * value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String url;
    private String method = "GET";
    private String fileName;
    private String cookie;
    /**
     * Both timeouts stay 0 unless set, which HttpURLConnection treats as no timeout.
     */
    private int connectTimeout;
    private int readTimeout;
    private volatile HttpURLConnection connection;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    // 下载写入的文件名
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setReferrer(String referrer) {
        addHeader("Referer", referrer);
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setContentType(String contentType) {
        addHeader("Content-Type", contentType);
    }

    // Cookie 单独保存，不出现在 getHeaders()（日志）中
    public void addHeader(String name, String value) {
        // The match ignores case, so cookie or COOKIE also land in the separate field, and a later
        // cookie replaces an earlier one.
        if ("Cookie".equalsIgnoreCase(name)) {
            cookie = value;
        } else {
            headers.put(name, value);
        }
    }

    public void removeHeader(String name) {
        // Cookie is never in this map, so removing it here has no effect.
        headers.remove(name);
    }

    public Map<String, String> getHeaders() {
        // Returns the live map, so a caller's changes affect the next execute.
        return headers;
    }

    public String getCookie() {
        return cookie;
    }

    public Response execute() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Published before the request is sent so a concurrent close can reach this connection.
        connection = conn;
        // Redirects come back as ordinary 3xx responses; Response.getLocation gives their target.
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestMethod(method);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        // getResponseCode connects, sends the request and reads the status line, returning -1 when
        // no valid code can be parsed from the response.
        int code = conn.getResponseCode();
        if (code == -1) {
            // ErrorUtils returns this DownloadException's code unchanged.
            throw new DownloadException(-100002, "no status line from " + url);
        }
        return new Response(conn, code);
    }

    // 可在其他线程调用，中断正在进行的连接或读取
    public void close() {
        // Reads the volatile field once so the null check and disconnect act on the same
        // connection.
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public static class Response {
        private final HttpURLConnection connection;
        private final int code;

        Response(HttpURLConnection connection, int code) {
            this.connection = connection;
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public Map<String, List<String>> getHeaders() {
            return connection.getHeaderFields();
        }

        public String getHeader(String name) {
            return connection.getHeaderField(name);
        }

        // 重定向地址，相对地址按请求地址解析
        public String getLocation() throws MalformedURLException {
            String location = getHeader("Location");
            // Resolved against connection.getURL(), so a relative path is joined onto the scheme
            // and host of the request.
            return location == null ? null : new URL(connection.getURL(), location).toString();
        }

        /**
         * 响应体。读到 Content-Length 之前就结束时抛出异常（与 Android 的 HttpURLConnection 一致），
         * 这样断开的连接会被重试，而不是被当作完成。
         */
        public InputStream getInputStream() throws IOException {
            // The truncation check below only applies when the parsed length is positive.
            final long length = DownloadUtils.toLong(getHeader("Content-Length"));
            return new FilterInputStream(connection.getInputStream()) {
                private long received;

                @Override
                public int read(byte[] buffer, int offset, int count) throws IOException {
                    // Only this bulk read is counted; FilterInputStream.read(byte[]) routes here,
                    // the single-byte read() does not.
                    int n = super.read(buffer, offset, count);
                    if (n > 0) {
                        received += n;
                    } else if (n == -1 && length > 0 && received < length) {
                        throw new ProtocolException("unexpected end of stream");
                    }
                    return n;
                }
            };
        }
    }
}
