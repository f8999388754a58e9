/*
 * Opens a task's target file for read-write random access, creating parent folders first, and
 * writes buffers at absolute offsets so several slices can fill different regions of the same
 * file.
 */
package com.tencent.klevin.download.core.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 一个任务的临时文件，各分片按位置写入
 */
public class DownloadFileWriter {
    private final RandomAccessFile file;
    private final FileChannel channel;

    public DownloadFileWriter(File target) throws IOException {
        File folder = target.getParentFile();
        if (folder != null) {
            // If the folder can't be made, opening the file below throws FileNotFoundException.
            folder.mkdirs();
        }
        // Mode rw creates the file when absent and keeps existing bytes, so resuming preserves
        // what earlier slices wrote.
        file = new RandomAccessFile(target, "rw");
        channel = file.getChannel();
    }

    public int write(ByteBuffer src, long position) throws IOException {
        int written = 0;
        while (src.hasRemaining()) {
            // A positional channel write may take fewer bytes than remain, so the loop retries at
            // position plus bytes written, and the channel's own position never moves.
            written += channel.write(src, position + written);
        }
        return written;
    }

    public void flush() throws IOException {
        // force(false) syncs file content to storage but not metadata.
        channel.force(false);
    }

    public void close() throws IOException {
        file.close();
    }
}
