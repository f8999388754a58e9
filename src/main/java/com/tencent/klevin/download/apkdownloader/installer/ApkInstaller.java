/*
 * Builds and launches an Android install intent for a downloaded APK. createInstallIntent returns
 * null if the file is missing, the download environment has no context, storage is judged too
 * full, or anything throws. Otherwise it picks a file-provider content URI on Android 7.0 and
 * above, or a plain file URI below. installApk starts the activity only when that intent is
 * non-null and logs any throwable instead of rethrowing.
 */
package com.tencent.klevin.download.apkdownloader.installer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.download.DownloadEnvironment;
import com.tencent.klevin.utils.AssetReader;
import com.tencent.klevin.utils.FileProvider;
import com.tencent.klevin.utils.PackageUtils;

import java.io.File;

/**
 * 安装APK
 */
public class ApkInstaller {

    public static Intent createInstallIntent(String apkPath) {
        try {
            File file = new File(apkPath);
            if (!file.exists()) {
                return null;
            }

            Context context = DownloadEnvironment.getInstance().getContext();
            if (context == null) {
                return null;
            }

            // Low space alone does not block the install. It is refused only when the environment
            // also reports out-of-space for the bare file name after the last slash, e.g.
            // "/a/b/x.apk" gives "x.apk".
            if (!hasEnoughSpace(file)) {
                if (DownloadEnvironment.getInstance().isOutOfSpace(apkPath.substring(apkPath.lastIndexOf("/") + 1))) {
                    KlevinLog.error("KLEVINSDK_install", "no space to install apk");
                    return null;
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The read-grant flag lets the installer open the content URI. The authority must
            // match the provider declared under the host package name plus ".klevin.fileProvider".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7.0以上
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authority = PackageUtils.getPackageName(context) + ".klevin.fileProvider";
                KlevinLog.info("KLEVINSDK_install", "fileProvider authority:" + authority);
                Uri fileUri = FileProvider.getUriForFile(context, authority, file);
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // NEW_TASK ends up set on both branches, so the intent can be started from a
            // non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (Throwable e) {
            return null;
        }
    }

    public static void installApk(Context context, String apkPath) {
        KlevinLog.info("KLEVINSDK_install", "installAPK ");
        try {
            Intent intent = createInstallIntent(apkPath);
            if (intent != null) {
                context.startActivity(intent);
            }
        } catch (Throwable throwable) {
            KlevinLog.error("KLEVINSDK_install", "installAPK failed: " + throwable);
        }
    }

    // 可用空间需大于APK大小加上一定的预留空间
    private static boolean hasEnoughSpace(File apkFile) {
        long fileSize = apkFile.length();
        long totalSize = AssetReader.getTotalSize();
        long freeSize = AssetReader.getAvailableSize();
        // The reserve is the smaller of 524,800,000 bytes and 5% of total space. With
        // 4,000,000,000 total the reserve is 200,000,000, so a 50,000,000-byte APK needs at least
        // 250,000,000 bytes free.
        return freeSize >= fileSize + Math.min(524800000L, totalSize / 20);
    }
}
