/*
 * Keeps experiment values per key in an in-memory map backed by a KeyValueStore named after TAG,
 * so that values survive restarts. The single instance is created lazily through InstanceHolder.
 * If no application context exists at that moment, the store stays null for the life of the
 * process, and only values set through putValue are served, from memory. Reads check memory first,
 * then the store, and copy what they find into memory.
 */
package com.tapsdk.tapad.internal.adconfig;

import com.tapsdk.tapad.AppContextHolder;
import com.tapsdk.tapad.internal.storage.KeyValueStore;

import java.util.concurrent.ConcurrentHashMap;

public class AdExperiment {

    private static final String TAG = "AdExperiment";

    static class InstanceHolder {
        static AdExperiment INSTANCE = new AdExperiment();
    }

    public static AdExperiment getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Memory copy that is filled on both read and write and is consulted before the store, so a
     * key is read from storage at most once while it stays cached.
     */
    ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    KeyValueStore store;

    private AdExperiment() {
        if (AppContextHolder.appContext != null) {
            if(!KeyValueStore.isInitialized()){
                KeyValueStore.initialize(AppContextHolder.appContext);
            }
            store = KeyValueStore.getStore(TAG);
        }
    }

    /***
     * 获取实验值
     * @param key 获取的实验 key, 实验结果中的 key
     * @param whatClass 实验值的类型
     * @param defaultV 默认值
     * @return <T> 类型的实验值，如果没实验返回参数中的默认值
     */
    public <T> T getValue(String key, Class<T> whatClass, T defaultV) {

        if (AppContextHolder.appContext == null) return defaultV;

        if (values.containsKey(key)) {
            // cast throws ClassCastException when the cached value has another type, e.g. reading
            // an Integer entry with Long.class.
            return whatClass.cast(values.get(key));
        }

        if(store==null)return defaultV;

        try {
            // Only Integer, String and Long are read back; for any other class, or when the read
            // throws, defaultV is returned and nothing is cached.
            if (store.contains(key)) {
                if ((Integer.class).equals(whatClass)) {
                    assert defaultV instanceof Integer;
                    Integer v = store.getInt(key, (Integer) defaultV);
                    values.put(key, v);
                    return whatClass.cast(v);
                } else if ((String.class).equals(whatClass)) {
                    assert defaultV instanceof String;
                    String v = store.getString(key, String.valueOf(defaultV));
                    values.put(key, v);
                    return whatClass.cast(v);
                } else if ((Long.class).equals(whatClass)) {
                    assert defaultV instanceof Long;
                    Long v = store.getLong(key, (Long) defaultV);
                    values.put(key, v);
                    return whatClass.cast(v);
                }
            }
        } catch (Throwable ignored) {
        }

        return defaultV;
    }

    public void clear() {
        values.clear();
        if (store != null) store.clear();
    }

    /***
     * 主动设置值
     * 如果后续取不到会 fallback 到 getValue 的默认值
     *
     * @param key   实验 key
     * @param value 值
     */
    public <T> void putValue(String key, T value) {

        if (AppContextHolder.appContext == null) return;
        if (key == null || key.length() == 0) return;

        // The value goes to memory before the store write, so getValue sees it even when the store
        // is null or the write is skipped.
        values.put(key, value);
        try {
            if(store==null)return;
            // Values of types other than Integer, String and Long stay in memory only and are gone
            // after a restart.
            Class valueClass = value.getClass();
            if (valueClass.equals(Integer.class)) {
                assert value instanceof Integer;
                store.putInt(key, (Integer) value);
            } else if (valueClass.equals(String.class)) {
                assert value instanceof String;
                store.putString(key, String.valueOf(value));
            } else if (valueClass.equals(Long.class)) {
                assert value instanceof Long;
                store.putLong(key, (Long) value);
            }
        } catch (NullPointerException ignored) {
        }
    }
}
