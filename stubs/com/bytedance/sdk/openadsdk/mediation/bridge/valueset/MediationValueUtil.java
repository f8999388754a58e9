/*
 * Stand-in for the mediation host's value helper (the host is not served).
 */
package com.bytedance.sdk.openadsdk.mediation.bridge.valueset;

public class MediationValueUtil {

    /** The default answer to a call id that an ad does not handle: null for every type. */
    public static <T> T checkClassType(Class<T> type) {
        return null;
    }
}
