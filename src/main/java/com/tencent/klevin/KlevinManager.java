package com.tencent.klevin;

import android.content.Context;
import android.util.Log;

import com.tencent.klevin.ad.common.AdErrorCode;
import com.tencent.klevin.ads.widget.webview.WebViewManager;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.ConfigStore;
import com.tencent.klevin.config.DeviceInfoProvider;
import com.tencent.klevin.config.ResourceListener;
import com.tencent.klevin.config.adconfig.AdConfigLoader;
import com.tencent.klevin.core.report.LogReporter;
import com.tencent.klevin.database.KlevinDbHelper;
import com.tencent.klevin.download.apkdownloader.DownloadService;
import com.tencent.klevin.listener.InitializationListener;

/**
 * The SDK's entry: init, version, exception report.
 */
public class KlevinManager {

    private static final String TAG = "KLEVINSDK_init";

    /**
     * Keeps the app context and config, starts log reporting and the database, registers the
     * services, loads the local config and asks the config server for a newer one, then reports
     * success. The parts that start once (log reporting, the DAOs, the download service) stay as
     * they are on a later call.
     */
    public static void init(Context context, KlevinConfig config, InitializationListener listener) {
        try {
            Context appContext = context.getApplicationContext();
            SdkManager.getInstance().init(appContext, config);
            LogReporter.init(appContext);
            KlevinDbHelper.getInstance(appContext).initDaosOnce();

            ServiceRouter router = ServiceRouter.getInstance();
            router.registerService(KlevinConfig.class, config);
            router.registerService(ConfigStore.class, new ConfigStore());
            router.registerService(DeviceInfoProvider.class, new DeviceInfoProvider(appContext));
            if (router.getService(DownloadService.class) == null) {
                router.registerService(DownloadService.class, new DownloadService(appContext));
            }
            router.registerService(ResourceListener.class, new ResourceListener());

            AdConfigLoader configLoader = new AdConfigLoader();
            configLoader.initConfig(appContext);
            // 配置开启 webview_pool 时预建 WebView 池
            WebViewManager.getInstance().init(appContext);
            SdkManager.getInstance().setInitialized(true);
            configLoader.fetchCloudConfig(config);
            KlevinLog.info(TAG, "init success, appId=" + config.getAppId());
        } catch (Throwable t) {
            Log.e(TAG, "init failed", t);
            listener.onError(AdErrorCode.SDK_INIT_ERROR.code, AdErrorCode.SDK_INIT_ERROR.message);
            return;
        }
        listener.onSuccess();
    }

    public static String getVersion() {
        return "2.11.0.3";
    }

    /** Logs the exception; from init on, it becomes an error record of the log report. */
    public static void reportException(Throwable t) {
        KlevinLog.logException("KLEVINSDK_exception", Log.getStackTraceString(t), t);
    }
}
