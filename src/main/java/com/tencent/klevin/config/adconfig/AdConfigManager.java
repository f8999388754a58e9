/*
 * Holds the parsed ad configuration in a process-wide singleton and answers lookups by field name.
 * loadConfig fills three parts from one JSON document: the global klevinsdk values, the per-site
 * on/off switches, and a list of strategies that each cover a set of template ids. Global getters
 * map a field name to one stored value, and the ad-type switches also require the master status to
 * be non-zero. Template getters first find the strategy that holds the template id, then apply
 * per-field range checks and fallbacks. Every value keeps its built-in default until a section
 * carrying it is loaded.
 */
package com.tencent.klevin.config.adconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdConfig 配置管理器。
 * 解析 AdConfig JSON 并提供按字段名称读取配置的接口。
 */
public class AdConfigManager {

    // ========== 配置项数据 ==========

    private long requestInterval = 86400; // 默认 86400

    // klevinsdk 段
    private final SdkConfig sdkConfig = new SdkConfig();

    // ad_site_status 段
    private final SiteStatus siteStatus = new SiteStatus();

    // ad_strategy 段
    private final List<StrategyItem> strategies = new ArrayList<>();

    // ========== 单例 ==========

    private AdConfigManager() {
    }

    private static class SingletonHolder {
        /**
         * The holder idiom creates the instance on the first getInstance call, and JVM class
         * initialization makes that creation happen once.
         */
        private static final AdConfigManager instance = new AdConfigManager();
    }

    public static AdConfigManager getInstance() {
        return SingletonHolder.instance;
    }

    // ========== 全局配置读取接口 ==========

    public long getRequestInterval() {
        // This value is replaced on every successful parse. A document without request_interval
        // resets it to 86400 instead of keeping the previous value.
        return requestInterval;
    }

    /**
     * 读取 long 类型全局配置。
     *
     * @param field 字段名
     */
    public long getLongConfig(String field) {
        // Unknown names return 0. ad_exposure_interval reads impCheckInterval, which is parsed
        // from the JSON key imp_check_interval, so the lookup name and the JSON key differ.
        switch (field) {
            case "ad_expire_time":
                return sdkConfig.adExpireTime;
            case "ad_exposure_interval":
                return sdkConfig.impCheckInterval;
            default:
                return 0;
        }
    }

    /**
     * 读取 int 类型全局配置。
     *
     * @param field 字段名
     */
    public int getIntConfig(String field) {
        // Unknown names return 0, not a field default. A null field throws NullPointerException,
        // because a switch on a null String does.
        switch (field) {
            case "ssp_report_interval":
                return sdkConfig.sspReportInterval;
            case "ad_imp_end_countdown":
                return sdkConfig.adImpEndCountdown;
            case "interactive_vibrate_time":
                return sdkConfig.interactiveVibrateTime;
            case "interactive_vibrate_interval_time":
                return sdkConfig.interactiveVibrateIntervalTime;
            case "file_log_level":
                return sdkConfig.fileLogLevel;
            default:
                return 0;
        }
    }

    /**
     * 读取 String 类型全局配置。
     *
     * @param field 字段名
     */
    public String getStringConfig(String field) {
        // jsbridge_url is the only name known here; every other name returns null.
        switch (field) {
            case "jsbridge_url":
                return sdkConfig.jsbridgeUrl;
            default:
                return null;
        }
    }

    /**
     * 读取 boolean 类型全局配置。
     *
     * @param field 字段名
     */
    public boolean isFeatureEnabled(String field) {
        // Flags are stored as ints, and any non-zero value enables them. Ad-type switches also
        // require adTotalStatus. ad_template needs ad_native as well, so with nativeAd 0 and
        // template 1 it returns false.
        switch (field) {
            case "x5_enable":
                return sdkConfig.x5Enable != 0;
            case "webp_status":
                return sdkConfig.webpStatus != 0;
            case "disable_webview_share":
                return sdkConfig.disableWebviewShare != 0;
            case "ad_template":
                return sdkConfig.adTotalStatus != 0 && siteStatus.nativeAd != 0 && siteStatus.template != 0;
            case "ad_newSplash":
                return sdkConfig.adTotalStatus != 0 && siteStatus.newSplash != 0;
            case "ad_reward":
                return sdkConfig.adTotalStatus != 0 && siteStatus.reward != 0;
            case "ad_interstial":
                return sdkConfig.adTotalStatus != 0 && siteStatus.interstitial != 0;
            case "ad_native":
                return sdkConfig.adTotalStatus != 0 && siteStatus.nativeAd != 0;
            case "webview_pool":
                return sdkConfig.webviewPool != 0;
            case "endCard_web_enable":
                return sdkConfig.endCardWebEnable != 0;
            case "disable_report_privacy":
                return sdkConfig.disableReportPrivacy != 0;
            case "interstitial_web_enable":
                return sdkConfig.interstitialWebEnable != 0;
            default:
                return false;
        }
    }

    // ========== 模板级配置读取接口 ==========

    /**
     * 读取 int 类型模板级配置。
     *
     * @param field      字段名
     */
    public int getTemplateInt(String field, long templateId) {
        // findStrategy returns null for a template no strategy lists, and each case then uses its
        // fallback. click_area accepts only 0 or 1, so a stored 2 returns 0. A splash_skip_time of
        // 0 or less returns 5. Both exposure fields return -1 when there is no strategy.
        StrategyItem item = findStrategy(templateId);
        switch (field) {
            case "click_area":
                return item != null && item.clickArea >= 0 && item.clickArea <= 1
                        ? item.clickArea : 0;
            case "skip_show_time":
                return item != null && item.skipShowTime >= 0 ? item.skipShowTime : 0;
            case "splash_skip_time":
                return item != null && item.splashSkipTime > 0 ? item.splashSkipTime : 5;
            case "click_type":
                return item != null ? item.clickType : 0;
            case "exposure_area_prop":
                return item != null ? item.impCheckArea : -1;
            case "exposure_alpha_prop":
                return item != null ? item.impCheckAlpha : -1;
            default:
                return 0;
        }
    }

    /**
     * 读取 String 类型模板级配置。
     *
     * @param field      字段名
     * @param templateId 模板 ID
     */
    public String getTemplateString(String field, long templateId) {
        // A URL is found only when templateId appears both in the strategy's teamplate array,
        // which findStrategy checks, and as a template_id in its template_list. Otherwise the
        // result is an empty string.
        StrategyItem item = findStrategy(templateId);
        switch (field) {
            case "click_info_text":
                return item != null && !TextUtils.isEmpty(item.clickInfoText)
                        ? item.clickInfoText : "点击跳转至详情页 >";
            case "template_url":
                return item != null && item.templateUrls != null && item.templateUrls.containsKey(templateId)
                        ? item.templateUrls.get(templateId) : "";
            case "template_url_endCard":
                return item != null && item.templateUrlsEndCard != null && item.templateUrlsEndCard.containsKey(templateId)
                        ? item.templateUrlsEndCard.get(templateId) : "";
            default:
                return null;
        }
    }

    /**
     * 读取 boolean 类型模板级配置。
     *
     * @param field      字段名
     * @param templateId 模板 ID
     */
    public boolean isTemplateFeatureEnabled(String field, long templateId) {
        // Without a strategy, disable_stream_video and interactive_auto_play are true and
        // auto_download is false. ad_download_diog uses the site switch alone when there is no
        // strategy. Otherwise both must be non-zero: with downloadDiog 1 and adDownloadDiog 0, the
        // result is false.
        StrategyItem item = findStrategy(templateId);
        switch (field) {
            case "disable_stream_video":
                return item == null || item.disableStreamVideo == 1;
            case "auto_download":
                return item != null && item.autoDownload == 1;
            case "interactive_auto_play":
                return item == null || item.interactiveAutoPlay == 0;
            case "ad_download_diog":
                return item != null ? (siteStatus.downloadDiog != 0 && item.adDownloadDiog != 0) : siteStatus.downloadDiog != 0;
            default:
                return false;
        }
    }

    // ========== JSON 解析 ==========

    /**
     * 根据 templateId 查找匹配的策略
     */
    private StrategyItem findStrategy(long templateId) {
        // The scan follows load order, so when a template id is listed in several strategies, the
        // first one wins.
        for (StrategyItem item : strategies) {
            if (item.templateIds.contains(templateId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 解析 AdConfig JSON 并更新配置。
     *
     * @param jsonStr AdConfig JSON 字符串
     * @return 是否解析成功
     */
    public boolean loadConfig(String jsonStr) {
        try {
            // Malformed JSON throws here, before any field has been changed, and the method
            // returns false.
            JSONObject root = new JSONObject(jsonStr);

            // 全局字段
            requestInterval = root.optLong("request_interval", 86400L);

            // klevinsdk 段
            JSONObject sdk = root.optJSONObject("klevinsdk");
            // A document without klevinsdk leaves the earlier SDK values in place. Inside the
            // section, each absent key falls back to the default given here rather than keeping
            // the earlier value.
            if (sdk != null) {
                sdkConfig.configVer = sdk.optString("config_ver");
                sdkConfig.adTotalStatus = sdk.optInt("ad_total_status", 1);
                sdkConfig.adExpireTime = sdk.optLong("ad_expire_time", 10800L);
                sdkConfig.fileLogLevel = sdk.optInt("file_log_level", 4);
                sdkConfig.x5Enable = sdk.optInt("x5_enable", 1);
                sdkConfig.interactiveVibrateTime = sdk.optInt("interactive_vibrate_time", 500);
                sdkConfig.interactiveVibrateIntervalTime = sdk.optInt("interactive_vibrate_interval_time", 500);
                sdkConfig.adImpEndCountdown = sdk.optInt("ad_imp_end_countdown", 5000);
                sdkConfig.webpStatus = sdk.optInt("webp_status", 1);
                sdkConfig.sspReportInterval = sdk.optInt("ssp_report_interval", 30);
                sdkConfig.interstitialWebEnable = sdk.optInt("interstitial_web_enable", 0);
                sdkConfig.jsbridgeUrl = sdk.optString("jsbridge_url",
                        "https://static.yky.qq.com/bridge-h5/latest/dist/js-bridge-h5.umd.js");
                sdkConfig.webviewPool = sdk.optInt("webview_pool", 0);
                sdkConfig.endCardWebEnable = sdk.optInt("endCard_web_enable", 0);
                sdkConfig.disableReportPrivacy = sdk.optInt("disable_report_privacy", 0);
                sdkConfig.disableWebviewShare = sdk.optInt("disable_webview_share", 0);
                sdkConfig.impCheckInterval = sdk.optLong("imp_check_interval", 200);
            }

            // ad_site_status 段
            JSONObject siteStatusJson = root.optJSONObject("ad_site_status");
            // A document without ad_site_status likewise leaves the earlier switches in place.
            if (siteStatusJson != null) {
                siteStatus.reward = siteStatusJson.optInt("ad_reward", 1);
                siteStatus.interstitial = siteStatusJson.optInt("ad_interstial", 1);
                siteStatus.nativeAd = siteStatusJson.optInt("ad_native", 1);
                siteStatus.downloadDiog = siteStatusJson.optInt("ad_download_diog", 0);
                siteStatus.template = siteStatusJson.optInt("ad_template", 1);
                siteStatus.newSplash = siteStatusJson.optInt("ad_newSplash", 1);
            }

            // ad_strategy 段
            JSONArray strategyArray = root.optJSONArray("ad_strategy");
            // Strategies are cleared before the array is read. A document without ad_strategy
            // therefore leaves none, and every template lookup returns its fallback.
            strategies.clear();
            if (strategyArray != null && strategyArray.length() > 0) {
                for (int i = 0; i < strategyArray.length(); i++) {
                    JSONObject strategyObj = strategyArray.optJSONObject(i);
                    // Entries that are not objects are skipped, not treated as errors.
                    if (strategyObj == null) continue;
                    StrategyItem item = new StrategyItem();
                    // 解析 template 数组（可能有多个 template id）
                    JSONArray templateArray = strategyObj.optJSONArray("teamplate");
                    if (templateArray != null && templateArray.length() > 0) {
                        for (int j = 0; j < templateArray.length(); j++) {
                            // getLong throws on a non-numeric entry, and the load then returns
                            // false. By that point the global sections are already updated, and
                            // the list holds only the strategies added before the failing entry.
                            item.templateIds.add(templateArray.getLong(j));
                        }
                    }
                    // Absent keys fall back to values equal to the StrategyItem field defaults, so
                    // an empty strategy object behaves like a default one.
                    item.skipShowTime = strategyObj.optInt("skip_show_time", 0);
                    item.clickInfoText = strategyObj.optString("click_info_text", "点击跳转至详情页 >");
                    item.clickType = strategyObj.optInt("click_type", 0);
                    item.clickArea = strategyObj.optInt("click_area", 0);
                    item.disableStreamVideo = strategyObj.optInt("disable_stream_video", 1);
                    item.adDownloadDiog = strategyObj.optInt("ad_download_diog", 0);
                    item.interactiveAutoPlay = strategyObj.optInt("interactive_auto_play", 0);
                    item.autoDownload = strategyObj.optInt("auto_download", 0);
                    item.splashSkipTime = strategyObj.optInt("splash_skip_time", 5);
                    item.impCheckArea = strategyObj.optInt("imp_check_area", -1);
                    item.impCheckAlpha = strategyObj.optInt("imp_check_alpha", -1);

                    // 解析 template_list 数组（每个元素含 template_id, template_url, template_url_endCard）
                    JSONArray templateList = strategyObj.optJSONArray("template_list");
                    if (templateList != null && templateList.length() > 0) {
                        for (int j = 0; j < templateList.length(); j++) {
                            // getJSONObject throws on a non-object entry, with the same
                            // partial-update result as a bad template id.
                            JSONObject tmpl = templateList.getJSONObject(j);
                            // A missing template_id becomes 0.
                            long templateId = tmpl.optLong("template_id");
                            String templateUrl = tmpl.optString("template_url", "");
                            String endCardUrl = tmpl.optString("template_url_endCard", "");
                            // Empty URLs are not stored, and the getter's fallback returns an
                            // empty string for them anyway.
                            if (!TextUtils.isEmpty(templateUrl)) {
                                item.templateUrls.put(templateId, templateUrl);
                            }
                            if (!TextUtils.isEmpty(endCardUrl)) {
                                item.templateUrlsEndCard.put(templateId, endCardUrl);
                            }
                        }
                    }

                    // An item is added even when its template id list is empty, but findStrategy
                    // can never match such an item.
                    strategies.add(item);
                }
            }

            // True means every present section was applied without an exception.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any other runtime exception during parsing is also caught, so a bad document makes
            // the method return false instead of propagating.
            e.printStackTrace();
        }
        return false;
    }

    // ========== 内部数据类 ==========

    private static class SdkConfig {
        /**
         * These defaults equal the fallbacks in loadConfig, so a section that was never loaded and
         * a key that is absent read the same value.
         */
        String configVer;
        int adTotalStatus = 1;
        long adExpireTime = 10800;
        int fileLogLevel = 4;
        int x5Enable = 1;
        int interactiveVibrateTime = 500;
        int interactiveVibrateIntervalTime = 500;
        int adImpEndCountdown = 5000;
        int webpStatus = 1;
        int sspReportInterval = 30;
        int interstitialWebEnable = 0;
        String jsbridgeUrl = "https://static.yky.qq.com/bridge-h5/latest/dist/js-bridge-h5.umd.js";
        int webviewPool = 0;
        int endCardWebEnable = 0;
        int disableReportPrivacy = 0;
        int disableWebviewShare = 0;
        long impCheckInterval = 200;
    }

    /**
     * Every switch starts enabled except downloadDiog, matching the fallbacks loadConfig uses.
     */
    private static class SiteStatus {
        int newSplash = 1;
        int reward = 1;
        int interstitial = 1;
        int nativeAd = 1;
        int downloadDiog = 0;
        int template = 1;
    }

    private static class StrategyItem {
        /**
         * findStrategy matches on this list, which comes from the teamplate array. The URL maps
         * are keyed separately, by template_list ids.
         */
        List<Long> templateIds = new ArrayList<>();
        int splashSkipTime = 5;
        int skipShowTime = 0;
        int clickArea = 0;
        String clickInfoText = "点击跳转至详情页 >";
        int clickType = 0;
        int disableStreamVideo = 1;
        int adDownloadDiog = 0;
        int interactiveAutoPlay = 0;
        int autoDownload = 0;
        int impCheckArea = -1;
        int impCheckAlpha = -1;
        /**
         * A repeated template_id in template_list replaces the earlier URL. LinkedHashMap keeps
         * the ids in first-insertion order.
         */
        Map<Long, String> templateUrls = new LinkedHashMap<>();
        Map<Long, String> templateUrlsEndCard = new LinkedHashMap<>();
    }

}
