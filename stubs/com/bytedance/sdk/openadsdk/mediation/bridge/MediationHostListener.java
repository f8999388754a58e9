/*
 * Stand-in for the mediation host's side of the adapter contract (the host is not served): the
 * notify* calls that an adapter makes reach the host through this listener, by name.
 */
package com.bytedance.sdk.openadsdk.mediation.bridge;

public interface MediationHostListener {

    void onEvent(String name, Object... args);
}
