/*
 * Begin/end section hooks whose bodies are empty, so calls to them have no effect.
 */
package com.tencent.klevin.download.model;

public final class DownloadLog {

    public static void beginSection(String name) {
    }

    public static void endSection() {
    }

}
