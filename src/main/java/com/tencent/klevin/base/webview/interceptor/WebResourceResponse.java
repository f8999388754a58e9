/*
 * Holds an intercepted resource's mime type, encoding and data stream, all set once at
 * construction. A status code and reason phrase may be set later.
 */
package com.tencent.klevin.base.webview.interceptor;

import java.io.InputStream;

/**
 * An intercepted resource, engine-neutral; the inner web view clients turn it into their engine's response.
 */
public class WebResourceResponse {

    private final String mimeType;
    private final String encoding;
    /**
     * This is the stream given, not a copy; whoever serves the response reads from it.
     */
    private final InputStream data;
    /**
     * Stays 0, and the reason phrase stays null, until setStatusCodeAndReasonPhrase is called.
     */
    private int statusCode;
    private String reasonPhrase;

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    public void setStatusCodeAndReasonPhrase(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }

    public InputStream getData() {
        return data;
    }

    /** 0 when not set. */
    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }
}
