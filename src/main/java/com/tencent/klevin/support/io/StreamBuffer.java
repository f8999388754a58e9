package com.tencent.klevin.support.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * The unzipped content of a gzip stream.
 */
public class StreamBuffer extends GZIPInputStream {

    public StreamBuffer(InputStream source) throws IOException {
        super(source);
    }
}
