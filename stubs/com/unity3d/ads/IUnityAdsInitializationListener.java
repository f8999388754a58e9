/*
 * Stand-in for the Unity Ads SDK, 4.x API (not served): init callbacks.
 */
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {

    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
