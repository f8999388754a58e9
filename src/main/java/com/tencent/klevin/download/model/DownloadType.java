/*
 * Kinds of downloaded file. fromIndex maps an ordinal back to its constant and returns NORMAL for
 * any out-of-range index.
 */
package com.tencent.klevin.download.model;

public enum DownloadType {
    NORMAL,
    IMAGE,
    VIDEO,
    APK;

    public static DownloadType fromIndex(int index) {
        if (index < 0 || index >= DownloadType.values().length) {
            return NORMAL;
        }
        return DownloadType.values()[index];
    }
}
