package com.tapsdk.tapad.exceptions;

/**
 * An ad that cannot be shown, with its ErrorCodeEnum code.
 */
public class AdException extends Exception {

    public final int code;

    public AdException(int code, String message) {
        super(message);
        this.code = code;
    }
}
