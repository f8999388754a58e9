/*
 * Stand-in for the mediation host's Bridge interface (the host is not served). An ad object and the
 * host talk through call(id, values, type).
 */
package com.bykv.vk.openvk.api.proto;

public interface Bridge {

    <T> T call(int id, ValueSet values, Class<T> type);

    ValueSet values();
}
