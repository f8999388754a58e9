/*
 * Single shared helper for downloads: it gives the SDK's Context and compares the available space
 * with a file in the klevin_download folder.
 */
package com.tencent.klevin.download;

import android.content.Context;

import com.tencent.klevin.SdkManager;
import com.tencent.klevin.utils.AssetReader;

import java.io.File;

/**
 * 下载与安装所用的运行环境：应用的 Context，以及磁盘空间
 */
public class DownloadEnvironment {
    private static final DownloadEnvironment INSTANCE = new DownloadEnvironment();

    public static DownloadEnvironment getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        // Read from SdkManager on each call rather than kept.
        return SdkManager.getInstance().getContext();
    }

    /**
     * 可用空间放不下下载目录（klevin_download）中的这个文件
     */
    public boolean isOutOfSpace(String fileName) {
        File file = new File(new File(getContext().getFilesDir(), "klevin_download"), fileName);
        // Compares against the file's current length; a file not yet on disk has length 0.
        return AssetReader.getAvailableSize() < file.length();
    }
}
