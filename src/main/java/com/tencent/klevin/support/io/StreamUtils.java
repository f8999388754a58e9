package com.tencent.klevin.support.io;

import java.io.BufferedInputStream;
import java.io.InputStream;

public class StreamUtils {

    /** The stream, read through a buffer. */
    public static InputStream buffer(InputStream source) {
        return new BufferedInputStream(source);
    }
}
