/*
 * Stand-in for the mediation host's log (the host is not served): prints to standard output.
 */
package com.bytedance.sdk.openadsdk.mediation;

public class MediationApiLog {

    public static void i(String tag, String msg) {
        System.out.println(tag + ": " + msg);
    }
}
