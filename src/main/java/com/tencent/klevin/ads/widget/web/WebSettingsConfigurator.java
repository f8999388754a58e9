/*
 * Applies a common set of web view settings: a user agent with an SDK suffix, file access, app
 * cache, database and DOM storage, and geolocation gated by the host app's location setting.
 * Directories and config come from SdkManager, and the base user agent from the registered
 * KlevinConfig.
 */
package com.tencent.klevin.ads.widget.web;

import android.content.Context;

import com.tencent.klevin.SdkManager;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.base.webview.WebSettings;
import com.tencent.klevin.KlevinConfig;

import java.io.File;

/**
 * 配置webview settings
 *
 */
public class WebSettingsConfigurator {
    /**
     * 统一初始化 WebSettings.
     *
     * @param ctx     上下文环境
     * @param ws      WebSettings 接口
     */
    public static void configure(Context ctx, WebSettings ws) {
        // A null settings object or context leaves the settings untouched; only the null-context
        // case is logged.
        if (ws == null) {
            return;
        }

        if (ctx == null) {
            KlevinLog.error("KLEVINSDK_WebSettings",
                    "set common webview settings failed, context is null");
            return;
        }

        setUserAgent(ws, getUserAgentSuffix());

        String appCacheDir = SdkManager.getInstance().getAppCacheDir().getAbsolutePath();
        ws.setAllowFileAccess(true);
        ws.setAppCachePath(appCacheDir);
        // The app cache limit is 8 MB (8 × 1024 × 1024 = 8,388,608 bytes).
        ws.setAppCacheMaxSize(8 * 1024 * 1024);
        ws.setAppCacheEnabled(true);

        File dbDir = SdkManager.getInstance().getDatabaseDir();
        // The database directory is created on demand; a mkdirs failure is logged, but the path is
        // still set below.
        if (!dbDir.exists()) {
            boolean ret = dbDir.mkdirs();
            if (!ret) {
                KlevinLog.error("KLEVINSDK_WebSettings", "create webview database dir failed");
            }
        }
        String databasePath = dbDir.getAbsolutePath();
        ws.setDatabaseEnabled(true);
        ws.setDatabasePath(databasePath);
        // Geolocation is on only when a config exists and its custom controller allows location; a
        // missing config disables it.
        if (SdkManager.getInstance().getConfig() == null
                || !SdkManager.getInstance().getConfig().getCustomController().isCanUseLocation()) {
            ws.setGeolocationEnabled(false);
        } else {
            ws.setGeolocationEnabled(true);
        }
        // Geolocation data shares the database directory.
        ws.setGeolocationDatabasePath(databasePath);

        //enable local storage
        ws.setDomStorageEnabled(true);
    }

    private static String getUserAgentSuffix() {
        return " KlevinSDK/" + "2.11.0.3";
    }


    private static void setUserAgent(WebSettings webSettings, String uaSuffix) {
        if (webSettings == null) {
            return;
        }
        KlevinConfig config = ServiceRouter.getInstance().getService(KlevinConfig.class);
        String ua = config != null ? config.getUserAgent() : "";
        webSettings.setUserAgentString(ua + uaSuffix);
    }
}
