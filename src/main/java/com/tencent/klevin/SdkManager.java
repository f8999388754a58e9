package com.tencent.klevin;

import android.content.Context;

import java.io.File;

/**
 * What init keeps for the whole SDK: the app context, the config, the storage folder, and
 * whether init has succeeded.
 */
public class SdkManager {

    private static final SdkManager INSTANCE = new SdkManager();

    private volatile Context context;
    private volatile KlevinConfig config;
    private volatile File storageDir;
    private volatile boolean initialized;

    public static SdkManager getInstance() {
        return INSTANCE;
    }

    void init(Context appContext, KlevinConfig klevinConfig) {
        context = appContext;
        config = klevinConfig;
        // 私有目录：配置文件等
        File dir = new File(appContext.getFilesDir(), "klevin");
        dir.mkdirs();
        storageDir = dir;
    }

    void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Context getContext() {
        return context;
    }

    public KlevinConfig getConfig() {
        return config;
    }

    public File getStorageDir() {
        return storageDir;
    }

    /** The SDK's cache folder: <app cache>/klevin. */
    public File getCacheDir() {
        Context ctx = context;
        return ctx == null ? null : new File(ctx.getCacheDir(), "klevin");
    }

    /** The web views' app cache folder. */
    public File getAppCacheDir() {
        File cacheDir = getCacheDir();
        return cacheDir == null ? null : new File(cacheDir, "appcache");
    }

    /** The web views' database folder. */
    public File getDatabaseDir() {
        File dir = storageDir;
        return dir == null ? null : new File(dir, "webview");
    }
}
