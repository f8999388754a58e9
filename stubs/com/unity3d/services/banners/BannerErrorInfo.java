/*
 * Stand-in for the Unity Ads SDK, 4.x API (not served): a banner load error.
 */
package com.unity3d.services.banners;

public class BannerErrorInfo {

    public String errorMessage;

    BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
