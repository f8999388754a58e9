package com.tencent.klevin;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * What the media app hands to {@link KlevinManager#init}: its app id (digits) and where the SDK's
 * servers are. It is also the SDK's config service (ServiceRouter, under this class).
 */
public class KlevinConfig {

    private final String appId;
    private final String serverUrl;

    private KlevinConfig(Builder builder) {
        this.appId = builder.appId;
        this.serverUrl = builder.serverUrl;
    }

    public String getAppId() {
        return appId;
    }

    /** Nothing sets the test environment: the SDK names its production hosts (unless serverUrl is set). */
    public boolean isTestEnv() {
        return false;
    }

    /**
     * The networks (bit mask: 1 2G, 2 3G, 4 4G, 8 5G, 16 wifi) that the media app names for direct APK downloads;
     * nothing sets it (the Builder has no setter), so none.
     */
    public int getDirectDownloadNetworkType() {
        return 0;
    }

    /**
     * The base URL of every server the SDK calls: the one set by {@link Builder#serverUrl}, or else
     * the given one (the host that the caller names).
     */
    public String getServerUrl(String defaultUrl) {
        return serverUrl != null ? serverUrl : defaultUrl;
    }

    /** Personal recommendation; nothing turns it off (the Builder has no setter), so on. */
    public boolean isPersonalizeEnabled() {
        return true;
    }

    /** The web view's own user agent on this device, "" before init. */
    public String getUserAgent() {
        Context context = SdkManager.getInstance().getContext();
        return context == null ? "" : WebSettings.getDefaultUserAgent(context);
    }

    /** What the media app lets the SDK use; nothing sets another one, so all is allowed. */
    public CustomController getCustomController() {
        return new CustomController();
    }

    public static class CustomController {
        public boolean isCanUseLocation() {
            return true;
        }
    }

    public static class Builder {
        private String appId;
        // 默认取系统属性 klevin.server（例如本机的服务替身）；未设置时各处使用代码里的服务器地址
        private String serverUrl = System.getProperty("klevin.server");

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /** Base URL, ending in '/', that replaces the SDK's server hosts. */
        public Builder serverUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public KlevinConfig build() {
            return new KlevinConfig(this);
        }
    }
}
