/*
 * Reads the app's own manifest meta-data and loads each class whose name is stored under a key
 * containing "com.tds.login.config". The one-argument Class.forName also runs each class's static
 * initialisers. Names are gathered first and then loaded one at a time, so one failing class does
 * not stop the rest. A failure while reading the meta-data is only logged under the "loginConfig"
 * tag.
 */
package com.taptap.sdk.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Set;

/**
 * 加载 meta-data 中键包含 "com.tds.login.config" 的值所指定的类
 */
public class PermissionLoaderUtil {
    public static void load(Context context) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                ArrayList<String> classList = new ArrayList<>();
                for (String key : keys) {
                    // This is a substring match, so several keys can each name a class. A key
                    // whose value is not a string yields null, and Class.forName then fails inside
                    // the inner catch.
                    if (key.contains("com.tds.login.config")) {
                        classList.add(bundle.getString(key));
                    }
                }
                for (String clazz : classList) {
                    try {
                        Class.forName(clazz);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            Log.d("loginConfig", "tapLogin  getMetaData error:" + e.getClass().getSimpleName());
        }
    }
}
