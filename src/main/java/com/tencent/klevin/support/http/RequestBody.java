package com.tencent.klevin.support.http;

/**
 * The body of a POST: its media type and bytes.
 */
public class RequestBody {

    final String contentType;
    final byte[] content;

    RequestBody(String contentType, byte[] content) {
        this.contentType = contentType;
        this.content = content;
    }
}
