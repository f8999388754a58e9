package com.tencent.klevin.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the SDK's small files.
 */
public class AssetReader {

    private static final String TAG = "KLEVINSDK_file";

    /** The file's text (UTF-8), or null when it can't be read. */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "read " + file + " failed", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** The text (UTF-8) of an asset of the app, or null when it can't be read. */
    public static String readAsset(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "read asset " + name + " failed", e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** True when the path names a file. */
    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /** Makes the file's folder and the file itself; true when the file exists afterwards. */
    public static boolean prepareFile(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "create " + file + " failed", e);
            return false;
        }
    }

    public static boolean writeFile(byte[] data, File file, boolean append) {
        if (data == null || !prepareFile(file)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write " + file + " failed", e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /** Size in bytes of the data partition, where apps are installed. */
    public static long getTotalSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    /** Free bytes of the data partition that an app may use. */
    public static long getAvailableSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
