package com.tencent.klevin.download.model;

public final class DownloadLog {

    public static void log(String tag) {
    }

    public static void init() {
    }

}
