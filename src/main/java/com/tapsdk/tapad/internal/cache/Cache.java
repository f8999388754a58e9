/*
 * String key-value cache contract with per-key removal and full clearing.
 */
package com.tapsdk.tapad.internal.cache;

public interface Cache {

    void remove(String key);

    void put(String key, String value);

    String get(String key);

    void clear();
}
