/*
 * Wraps a media type and bytes in a RequestBody, both kept as given.
 */
package com.tencent.klevin.support.http;

public class RequestBodies {

    public static RequestBody create(String mediaType, byte[] content) {
        return new RequestBody(mediaType, content);
    }
}
