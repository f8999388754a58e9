/*
 * Supplies HTML templates for ads from three tiers: strings carried on AdInfo, an in-memory map
 * keyed by URL, and database rows whose content is stored Base64-encoded. fetchTemplate checks
 * memory on the caller's thread. On a miss it reads the database on a background executor and
 * fills memory before calling back. fetchSceneTemplate downloads the URL instead; its listener
 * gives the new template the id of any stored row for that URL, then persists it, caches it and
 * reports timing. The synchronized memory map is shared by both paths.
 */
package com.tencent.klevin.webcache;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkManager;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.database.KlevinDbHelper;
import com.tencent.klevin.database.WebTemplate;
import com.tencent.klevin.database.WebTemplateDao;
import com.tencent.klevin.core.report.LogReporter;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.BackgroundExecutor;
import com.tencent.klevin.utils.ReportParams;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebTemplateCache {
    private static final class TemplateCacheHolder {
        private static final WebTemplateCache instance = new WebTemplateCache();
    }

    public interface TemplateCallback {
        /**
         * 回调拿到模板内容
         * @param template 模板内容
         */
        void onSuccess(String template);

        /**
         * 回调获取模板失败
         */
        void onFailure();
    }

    /**
     * Each single call is synchronized, but containsKey followed by get is two calls. The map
     * keeps insertion order and grows without bound, since nothing here removes entries.
     */
    private Map<String, WebTemplate> templateCache = Collections.synchronizedMap(new LinkedHashMap<String, WebTemplate>()); // 内存缓存模板信息
    private ResourceLoader downloader;

    private WebTemplateCache() {
        downloader = new ResourceLoader();
    }

    public static WebTemplateCache getInstance() {
        return TemplateCacheHolder.instance;
    }

    /**
     * 从DB中获取模板信息
     * @return WebTemplate类，模板信息
     */
    private WebTemplate loadFromDb(String url) {
        WebTemplate webTemplateInfo = null;
        // A missing helper or DAO yields null, and so does a row not found, because
        // decodeBase64Info returns null for null.
        KlevinDbHelper klevinDbHelper = KlevinDbHelper.getInstance(SdkManager.getInstance().getContext());
        if (klevinDbHelper != null) {
            WebTemplateDao webTemplateDao = klevinDbHelper.getWebTemplateDao();
            if (webTemplateDao != null) {
                WebTemplate dbInfo = webTemplateDao.findByUrl(url);
                // DB中存储的是base64编码的内容，读取后解码
                webTemplateInfo = decodeBase64Info(dbInfo);
            }
        }
        return webTemplateInfo;
    }

    /**
     * 从内存中获取模板信息
     * @return 模板信息，内存中没有时为null
     */
    private WebTemplate getFromMemory(String url) {
        if (!templateCache.containsKey(url)) {
            return null;
        }
        return templateCache.get(url);
    }

    private void putCache(WebTemplate webTemplate) {
        // Templates with empty content are never cached, so the memory paths never hand back an
        // empty string.
        if (webTemplate == null || TextUtils.isEmpty(webTemplate.getContent())) {
            return;
        }
        templateCache.put(webTemplate.getUrl(), webTemplate);
    }

    /**
     * Finds the row id for a URL: from memory if that entry's id is not -1, otherwise from the
     * database; -1 means none. The database lookup runs on the thread that calls this method.
     */
    private int getStoredId(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }

        WebTemplate template = getFromMemory(url);
        if (template != null && template.getId() != -1) {
            return template.getId();
        }
        template = loadFromDb(url);
        if (template != null) {
            return template.getId();
        }
        return -1;
    }

    private void persistInfo(WebTemplate webTemplate) {
        if (webTemplate == null) {
            return;
        }
        KlevinDbHelper klevinDbHelper = KlevinDbHelper.getInstance(SdkManager.getInstance().getContext());
        if (klevinDbHelper == null) {
            return;
        }
        WebTemplateDao webTemplateDao = klevinDbHelper.getWebTemplateDao();
        if (webTemplateDao == null) {
            return;
        }
        // encodeBase64Info returns null when content is null or encoding fails.
        WebTemplate base64Info = encodeBase64Info(webTemplate);
        webTemplateDao.save(base64Info);
        // Copies the id assigned during save back to the plain template, so a later getStoredId
        // can find it in memory.
        if (base64Info != null && base64Info.getId() != -1) {
            webTemplate.setId(base64Info.getId());
        }
    }

    /**
     * 从内存中获取模板信息
     * @param url 模板地址
     * @return 模板内容，如果为null，说明内存中没有
     */
    public String getTemplate(String url) {
        // Reads memory only; it returns null until fetchTemplate or a download has filled the
        // entry.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (templateCache.containsKey(url)) {
            WebTemplate template = templateCache.get(url);
            if (template != null) {
                return template.getContent();
            }
        }
        return null;
    }

    private static void callSuccess(final String content, final TemplateCallback callback) {
        if (callback != null) {
            callback.onSuccess(content);
        }
    }

    private static void callFailure(final TemplateCallback callback) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * 获取HTML模板信息，如果没有内存缓存，则在后台线程从DB中读取并放入内存；都没有时回调失败
     * @param url 模板地址
     * @param callback 拿到内容回调
     */
    public void fetchTemplate(String url, final TemplateCallback callback) {
        if (TextUtils.isEmpty(url)) {
            // An empty URL fails synchronously on the caller's thread.
            callFailure(callback);
            return;
        }
        WebTemplate template = getFromMemory(url);
        // A hit calls back synchronously on the caller's thread, while a miss calls back later on
        // a background thread, so callbacks must cope with either thread.
        if (template != null && !TextUtils.isEmpty(template.getContent())) {// 缓存中有，直接返回
            callSuccess(template.getContent(), callback);
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    WebTemplate dbInfo = loadFromDb(url);
                    if (dbInfo != null && !TextUtils.isEmpty(dbInfo.getContent())) {
                        putCache(dbInfo);
                        callSuccess(dbInfo.getContent(), callback);
                    } else {
                        callFailure(callback);
                    }
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    /**
     * A template carried inline on the ad wins; otherwise it is looked up by its URL through
     * fetchTemplate, which fails for an empty URL.
     */
    public void fetchWebTemplate(AdInfo adInfo, final TemplateCallback callback) {
        if (adInfo == null) {
            callFailure(callback);
            return;
        }
        String webTemplate = adInfo.getWebTemplate();
        if (!TextUtils.isEmpty(webTemplate)) {
            callback.onSuccess(webTemplate);
            return;
        }
        String templateUrl = adInfo.getWebTemplateUrl();
        fetchTemplate(templateUrl, callback);
    }

    /**
     * Same order as fetchWebTemplate, using the ad's end-card template and URL.
     */
    public void fetchEndcard(AdInfo adInfo, final TemplateCallback callback) {
        if (adInfo == null) {
            callFailure(callback);
            return;
        }
        String webTemplate = adInfo.getEndcardTemplate();
        if (!TextUtils.isEmpty(webTemplate)) {
            callback.onSuccess(webTemplate);
            return;
        }
        String templateUrl = adInfo.getEndcardTemplateUrl();
        fetchTemplate(templateUrl, callback);
    }

    /**
     * 按场景触发HTML模板的更新下载
     * @param templateUrl 模板地址
     * @param scene 触发场景
     * @param callback 拿到内容后回调
     */
    public void fetchSceneTemplate(String templateUrl, String scene, Sspservice.Position trackPosition, final TemplateCallback callback) {
        if (TextUtils.isEmpty(templateUrl)) {
            callFailure(callback);
            return;
        }

        // A null cached entry means the loader gets no prior content; memory and the database are
        // not consulted on this path.
        downloader.load(templateUrl, null, new TemplateDownloadListener(templateUrl, scene, trackPosition, callback));
    }

    /**
     * HTML模板信息请求的监听器
     */
    private class TemplateDownloadListener implements ResourceLoader.ResourceCallback {
        private long startTime;
        private String url;
        private String scene;
        private Sspservice.Position position;
        private TemplateCallback callback;

        private TemplateDownloadListener(String url, String scene, Sspservice.Position position, TemplateCallback callback) {
            this.url = url;
            this.scene = scene;
            this.position = position;
            this.callback = callback;
        }

        @Override
        public void onStart() {
            startTime = System.currentTimeMillis();
            String params = ReportParams.obtain()
                    .put("material_url", url)
                    .toString();
            LogReporter.reportEvent("WebDownload", scene, "web_download_request", 0, "", params,
                    0, "", "start", position, 0);
        }

        /**
         * 获取网页模板成功时的回调
         */
        @Override
        public void onLoaded(CacheEntry entry) {
            // Elapsed milliseconds since onStart, reported as the success event's duration.
            int resultTime = (int) (System.currentTimeMillis() - startTime);
            if (callback != null) {
                callback.onSuccess(entry.getContent());
            }
            KlevinLog.info("KLEVINSDK_webAd", "onGetResourceSuccess templateUrl: " + entry.getUrl());
            WebTemplate webTemplate = toTemplateInfo(entry);
            // May read the database on the loader's callback thread.
            int storedId = getStoredId(entry.getUrl());
            if (storedId != -1) {
                webTemplate.setId(storedId);
            }
            // Persisted before caching, so the object put in memory already carries the id
            // assigned during save.
            persistInfo(webTemplate);
            putCache(webTemplate);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("material_url", url);
                jsonObject.put("material_size", entry.getLength());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String params = jsonObject.toString();
            LogReporter.reportEvent("WebDownload", scene, "web_download_success", 0, "", params,
                    0, "", "success", position, resultTime);
        }

        /**
         * 本地读取模板成功时的回调
         */
        @Override
        public void onCacheHit(CacheEntry entry) {
            // Content from the loader's cache is passed on but not persisted, cached in memory or
            // reported.
            if (callback != null) {
                callback.onSuccess(entry.getContent());
            }
            KlevinLog.info("KLEVINSDK_webAd", "onGetResourceFromCache templateUrl: " + entry.getUrl());
        }

        /**
         * 获取网页模板失败时的回调
         */
        @Override
        public void onError(int errorCode, String message, String extraMsg) {
            KlevinLog.info("KLEVINSDK_webAd", "onGetResourceFailed templateUrl: " + url);
            if (callback != null) {
                callback.onFailure();
            }
            ReportParams reportParams = ReportParams.obtain().put("material_url", url);
            if (extraMsg != null) {
                reportParams.put("extra_msg", extraMsg);
            }
            LogReporter.reportEvent("WebDownload", scene, "web_download_fail", errorCode, message, reportParams.toString(),
                    0, "", "error", position, 0);
        }

        @Override
        public String getContentType() {
            // Content type this listener hands to ResourceLoader for template requests.
            return "text/html";
        }
    }

    /**
     * 将下载器解析出的CacheEntry对象转化为WebTemplate
     * @param entry CacheEntry对象
     * @return WebTemplate对象
     */
    private static WebTemplate toTemplateInfo(CacheEntry entry) {
        if (entry == null) {
            return null;
        }
        // The id is left unset here; onLoaded fills it from getStoredId when a row already exists.
        WebTemplate webTemplate = new WebTemplate(entry.getUrl(), entry.getContent(), entry.getEtag());
        webTemplate.setContentSize(entry.getLength());
        return webTemplate;
    }

    /**
     * 将WebTemplate对象的content部分base64编码，用于存入数据库
     * @param webTemplate WebTemplate类型
     * @return 编码后的WebTemplate类型
     */
    private static WebTemplate encodeBase64Info(WebTemplate webTemplate) {
        if (webTemplate == null) {
            return null;
        }
        String content = webTemplate.getContent();
        if (content == null) {
            return null;
        }
        WebTemplate base64WebTemplate = null;
        try {
            byte[] bytes = content.getBytes("UTF-8");
            // Encodes the UTF-8 bytes with Base64.DEFAULT, which adds line breaks, e.g. "hi"
            // becomes "aGk=" followed by a newline. The DEFAULT decode in decodeBase64Info accepts
            // that form.
            String base64Info = Base64.encodeToString(bytes, Base64.DEFAULT);
            base64WebTemplate = new WebTemplate(webTemplate.getId(), webTemplate.getUrl(), base64Info, webTemplate.getEtag(), webTemplate.getContentSize());
        } catch (UnsupportedEncodingException e) {
            KlevinLog.warn("KLEVINSDK_webAd", "newBase64WebTemplateInfo failed, UnsupportedEncodingException: " + e.getMessage());
            e.printStackTrace();
        }
        return base64WebTemplate;
    }

    /**
     * 将WebTemplate对象的content部分进行解码，还原成源模板格式
     * @param base64WebTemplate WebTemplate类型
     * @return 解码后的WebTemplate类型
     */
    private static WebTemplate decodeBase64Info(WebTemplate base64WebTemplate) {
        if (base64WebTemplate == null) {
            return null;
        }
        String content = base64WebTemplate.getContent();
        if (content == null) {
            return null;
        }
        WebTemplate templateInfo = null;
        try {
            // Base64.decode throws IllegalArgumentException on invalid input. That exception is
            // not caught here; fetchTemplate's background task catches it as a Throwable.
            String originTemplateInfo = new String(Base64.decode(base64WebTemplate.getContent(), Base64.DEFAULT), "UTF-8");
            templateInfo = new WebTemplate(base64WebTemplate.getId(), base64WebTemplate.getUrl(),
                    originTemplateInfo, base64WebTemplate.getEtag(), base64WebTemplate.getContentSize());
        } catch (UnsupportedEncodingException e) {
            KlevinLog.warn("KLEVINSDK_webAd", "newWebTemplateInfo failed, UnsupportedEncodingException: " + e.getMessage());
            e.printStackTrace();
        }
        return templateInfo;
    }
}
