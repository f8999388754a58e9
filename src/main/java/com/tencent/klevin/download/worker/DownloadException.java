/*
 * Unchecked exception that carries a numeric error code next to its message.
 */
package com.tencent.klevin.download.worker;

public class DownloadException extends RuntimeException {
    private final int code;

    public DownloadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
