package com.tencent.klevin.ads.bean;

import java.io.Serializable;

/**
 * The card shown with an ad: title and icon; the icon's local file once AdInfo.cacheICardMaterial has saved it.
 */
public class AdICardInfo implements Serializable {

    private final String title;
    private final String iconUrl;
    String localIconFilePath;

    public AdICardInfo(String title, String iconUrl) {
        this.title = title;
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** Path of the cached icon, null before it is cached. */
    public String getLocalIconFilePath() {
        return localIconFilePath;
    }
}
