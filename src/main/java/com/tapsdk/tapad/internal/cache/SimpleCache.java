/*
 * Caches strings in a concurrent memory map backed by a KeyValueStore named SimpleCache, so values
 * persist across restarts. A null context leaves the store null: put then does nothing and get
 * returns an empty string.
 */
package com.tapsdk.tapad.internal.cache;

import android.content.Context;

import com.tapsdk.tapad.internal.storage.KeyValueStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 简单缓存
 */
public final class SimpleCache implements Cache {

    public static final String CACHE_NAME = "SimpleCache";

    private static volatile Context appContext;

    private final Map<String, String> memoryCache = new ConcurrentHashMap<>();

    private KeyValueStore store;

    public SimpleCache(Context context) {
        if (context == null) return;
        appContext = context.getApplicationContext();
        if (!KeyValueStore.isInitialized()) KeyValueStore.initialize(appContext);
        store = KeyValueStore.getStore(CACHE_NAME);
    }

    @Override
    public void remove(String key) {
        memoryCache.remove(key);
        if (store != null) {
            store.remove(key);
        }
    }

    @Override
    public void put(String key, String value) {
        if (store == null) return;
        memoryCache.put(key, value);
        store.putString(key, value);
    }

    @Override
    public String get(String key) {
        if (store == null) return "";
        if (memoryCache.containsKey(key)) {
            return memoryCache.get(key);
        } else {
            // A missing key reads as an empty string, and that result is also cached in memory, so
            // later reads skip the store until put or remove changes the key.
            String v = store.getString(key, "");
            memoryCache.put(key, v);
            return v;
        }
    }

    @Override
    public void clear() {
        memoryCache.clear();
        if (store != null) store.clear();
    }
}
