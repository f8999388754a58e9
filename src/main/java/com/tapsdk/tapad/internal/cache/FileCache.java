/*
 * Stores downloaded ad resources as files in ad_root/<nid>/<fileName> under the app cache
 * directory and hands them back as file URIs or raw bytes. Before writing, saveFile keeps each nid
 * folder near a 200 MB limit by deleting existing files when the new bytes would exceed it.
 * getFileUri and readFile only look files up. Every method reads AppContextHolder.appContext,
 * which must be set before any call.
 */
package com.tapsdk.tapad.internal.cache;

import android.net.Uri;

import com.tapsdk.tapad.AppContextHolder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 资源缓存
 * 大小 200M
 */
public class FileCache {

    private static final String ROOT_DIR = "/ad_root";

    // 单个资源目录的大小不能超过 200M
    private static final int MAX_SIZE = 200 * 1024 * 1024;

    /**
     * Sums only regular files directly inside the folder; subfolders are not counted, and an
     * unreadable folder gives 0.
     */
    private static long folderSize(File directory) {
        long length = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile())
                    length += file.length();
            }
        }
        return length;
    }

    /**
     * 根据目录 id 和文件名获取缓存文件
     *
     * @param nid      目录 id
     * @param fileName 文件名
     * @return 文件 uri
     */
    public static String getFileUri(String nid, String fileName) {
        File cacheRoot = AppContextHolder.appContext.getCacheDir();
        File root = new File(cacheRoot, ROOT_DIR);
        File cacheFolder = new File(root, nid);
        File cacheFile = new File(cacheFolder, fileName);
        if (cacheFile.exists()) {
            return Uri.fromFile(cacheFile).toString();
        }
        // An empty string, not null, means the file is not cached.
        return "";
    }

    /**
     * 保存文件到缓存
     *
     * @param bytes    需要保存的字节数组
     * @param nid      目录 nid
     * @param fileName 保存的文件名
     * @return 如果保存成功，返回缓存文件 uri；无法创建目录时返回空字符串
     *
     * @throws IOException 文件 io 失败
     */
    public static String saveFile(byte[] bytes, String nid, String fileName)
            throws IOException {

        // 缓存根目录
        File cacheRoot = AppContextHolder.appContext.getCacheDir();

        // 广告根目录
        File root = new File(cacheRoot, ROOT_DIR);

        // 广告资源目录
        File cacheFolder = new File(root, nid);

        // 建立缓存目录
        if (!cacheFolder.exists()) {
            boolean mkRes = cacheFolder.mkdirs();
            if (!mkRes) {
                return "";
            }
        }

        // 判断是否超限
        long cacheSize = folderSize(cacheFolder);
        // Example: with 190 MB already stored and a 15 MB file, needSize is 205 MB, so trimFolder
        // is asked to free 5 MB.
        long needSize = cacheSize + bytes.length;
        if (needSize > MAX_SIZE) {
            // 根据资源大小缩小缓存占用
            trimFolder(cacheFolder, needSize - MAX_SIZE);
        }

        File cacheFile = new File(cacheFolder, fileName);
        if (!cacheFolder.exists()) {
            cacheFile.mkdirs();
        }

        FileOutputStream outputStream = new FileOutputStream(cacheFile);

        try {
            // close runs even when write fails, so the stream is released and the IOException
            // still reaches the caller.
            outputStream.write(bytes);
        } finally {
            outputStream.flush();
            outputStream.close();
        }

        return Uri.fromFile(cacheFile).toString();
    }

    /**
     * 缩减缓存，按目录列出的顺序删除文件，直到释放足够的空间
     *
     * @param root        根目录
     * @param targetSize  需要减少的资源
     */
    private static void trimFolder(File root, long targetSize) {
        // 缓存长度
        long cacheLength = 0;
        // Entries are deleted in listFiles order, not by age or size. Each length is added before
        // deletion, and the loop stops once the total reaches targetSize; e.g. files of 3 MB and 4
        // MB are both removed for a 5 MB target.
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                cacheLength += file.length();
                if (file.exists()) {
                    file.delete();
                }
                if (cacheLength >= targetSize) {
                    break;
                }
            }
        }
    }

    /**
     * 从缓存中读取文件
     *
     * @param nid      广告id
     * @param fileName 文件名
     * @return 如果存在对应文件，返回 bytes 否则返回 null
     */
    public static byte[] readFile(String nid, String fileName)
            throws IOException {
        // 缓存根目录
        File cacheRoot = AppContextHolder.appContext.getCacheDir();

        // 广告根目录
        File root = new File(cacheRoot, ROOT_DIR);

        // 广告资源目录
        File cacheFolder = new File(root, nid);

        File cacheFile = new File(cacheFolder, fileName);

        if (!cacheFile.exists()) {
            return null;
        } else {
            // The buffer is sized from the file length, so readFully fills it exactly and throws
            // EOFException if the file ends early.
            byte[] buff = new byte[(int) cacheFile.length()];
            FileInputStream inputStream = new FileInputStream(cacheFile);

            try {
                new DataInputStream(inputStream).readFully(buff);
            } finally {
                inputStream.close();
            }

            return buff;
        }

    }
}
