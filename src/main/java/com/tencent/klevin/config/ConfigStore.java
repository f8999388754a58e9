package com.tencent.klevin.config;

import com.tencent.klevin.config.adconfig.AdConfigManager;

/**
 * The config service (ServiceRouter): reads the loaded AdConfig by its keys.
 */
public class ConfigStore {

    /** On/off keys such as "interstitial_web_enable", "x5_enable", "webview_pool". */
    public boolean getBoolean(String key) {
        return AdConfigManager.getInstance().isFeatureEnabled(key);
    }

    /** Same as {@link #getBoolean}: callers ask whether a feature key is on. */
    public boolean isFeatureEnabled(String key) {
        return getBoolean(key);
    }

    /** String keys such as "jsbridge_url". */
    public String getString(String key) {
        return AdConfigManager.getInstance().getStringConfig(key);
    }

    /** Keys of the ad's template ("template_url", "template_url_endCard"): "" when the config names none. */
    public String getStringValue(String key, long template) {
        return AdConfigManager.getInstance().getTemplateString(key, template);
    }

    /**
     * Template-level on/off keys such as "ad_download_diog", for the strategy of the given template; a value that
     * is no configured template (the click path passes a time) reads the site-level switch.
     */
    public boolean isTemplateFeatureEnabled(String key, long template) {
        return AdConfigManager.getInstance().isTemplateFeatureEnabled(key, template);
    }
}
