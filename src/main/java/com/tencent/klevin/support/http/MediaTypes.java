package com.tencent.klevin.support.http;

public class MediaTypes {

    /** A media type such as "application/x-protobuf", as the Content-Type header carries it. */
    public static String parse(String mediaType) {
        String type = mediaType.trim();
        if (type.indexOf('/') <= 0) {
            throw new IllegalArgumentException("not a media type: " + mediaType);
        }
        return type;
    }
}
