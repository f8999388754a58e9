/*
 * Wraps SharedPreferences files named "tapad_" plus a store name. initialize() sets one static
 * context, and each getStore() call returns a new wrapper over that store's file. Reads return the
 * given default when a key is absent.
 */
package com.tapsdk.tapad.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named key-value stores, each kept in the app's SharedPreferences. initialize() once, then
 * getStore(name).
 */
public class KeyValueStore {

    /**
     * Shared by every store; getStore() needs it set, so initialize() must come first.
     */
    private static Context context;

    private final SharedPreferences preferences;

    private KeyValueStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static boolean isInitialized() {
        return context != null;
    }

    public static void initialize(Context context) {
        KeyValueStore.context = context;
    }

    public static KeyValueStore getStore(String name) {
        // Two calls with the same name wrap the same preferences file, so their writes are visible
        // to each other.
        return new KeyValueStore(context.getSharedPreferences("tapad_" + name, Context.MODE_PRIVATE));
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so
        // the write result is not reported.
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Removes every key in this named store only; other stores keep their values.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
