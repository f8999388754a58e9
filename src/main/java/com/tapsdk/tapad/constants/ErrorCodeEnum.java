/*
 * Ad SDK error codes, each pairing a numeric code such as 10001 with a Chinese message; toString()
 * returns that message instead of the constant name.
 */
package com.tapsdk.tapad.constants;

/**
 * SDK 错误码
 */
public enum ErrorCodeEnum {

    COMMON_INVALID_CONTAINER_ERROR(10001, "广告容器无效");

    private final int code;
    private final String message;

    ErrorCodeEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return message;
    }
}
