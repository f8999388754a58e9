/*
 * Writes one typed field of a task, found by its task id.
 */
package com.tencent.klevin.download.db;

public interface ValueStore {
    void setValue(int taskId, ValueType type, String key, Object value, boolean flushFirst);
}
