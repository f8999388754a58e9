/*
 * Wraps a response's stream: bytes() drains it into memory and closes it, and string() decodes
 * those bytes as UTF-8, so only the first read of either gets the content.
 */
package com.tencent.klevin.support.http.internal.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A response body read from its stream: once, as bytes or as UTF-8 text.
 */
public class HttpResponseBody {

    private final String contentType;
    private final long length;
    private final InputStream source;

    public HttpResponseBody(String contentType, long length, InputStream source) {
        this.contentType = contentType;
        this.length = length;
        this.source = source;
    }

    /** The stream, unread. */
    public InputStream source() {
        return source;
    }

    /**
     * Copies in 8 KB chunks until read returns -1; the finally closes the stream even when a read
     * fails, so a second call reads a closed stream.
     */
    public byte[] bytes() throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = source.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } finally {
            close();
        }
    }

    public String string() throws IOException {
        return new String(bytes(), "UTF-8");
    }

    public void close() {
        try {
            source.close();
        } catch (IOException ignored) {
        }
    }
}
