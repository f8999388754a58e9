/*
 * Stand-in for the mediation host's ValueSet interface (the host is not served): values keyed by int.
 */
package com.bykv.vk.openvk.api.proto;

public interface ValueSet {

    <T> T objectValue(int key, Class<T> type);
}
