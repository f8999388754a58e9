/*
 * Contract that judges a file URL fresh against a time and receives URL events.
 */
package com.tencent.klevin.download.buffer;

public interface FileChecker {
    boolean isFresh(String fileUrl, long collectionTime);

    void notifyEvent(String fileUrl);
}
