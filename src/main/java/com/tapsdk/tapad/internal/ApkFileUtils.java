/*
 * Works out where an ad's downloaded APK is saved.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

public class ApkFileUtils {

    /**
     * 广告应用安装包的保存位置（下载完成后才存在）
     */
    public static File getApkFile(Context context, AdInfo adInfo) {
        File dir = context.getExternalFilesDir("tapad_apk");
        // getExternalFilesDir returns null when external storage is unavailable, so the folder
        // falls back to the app's internal files dir; the file name is the package name plus
        // ".apk".
        if (dir == null) dir = new File(context.getFilesDir(), "tapad_apk");
        return new File(dir, adInfo.appInfo.packageName + ".apk");
    }
}
