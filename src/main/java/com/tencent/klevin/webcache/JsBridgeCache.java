/*
 * Keeps the latest downloaded JS bridge script in memory and in a JSON file under the SDK cache
 * directory, and refreshes it from the configured bridge URL. preload reads that URL and calls
 * fetch, deferring to main-thread idle time when called on the main thread. fetch gives the
 * current cached entry to ResourceLoader, and the listener writes each successful download back
 * through saveCache. The volatile loading flag makes a fetch fail at once while an earlier one is
 * still flagged; the listener clears it in onLoaded, onCacheHit and onError. Readers get the
 * script from getJsBridgeInfo, which prefers memory over the file.
 */
package com.tencent.klevin.webcache;

import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.tencent.klevin.SdkManager;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.ConfigStore;
import com.tencent.klevin.core.report.LogReporter;
import com.tencent.klevin.utils.AssetReader;
import com.tencent.klevin.utils.ReportParams;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeCache {

    /**
     * JsBridge获取结果回调
     */
    public interface JsBridgeCallback {

        /**
         * 回调拿到JsBridge内容
         * @param content js bridge内容
         */
        void onSuccess(String content);

        /**
         * 回调获取JsBridge失败
         */
        void onFailed();
    }

    /**
     * 缓存的JsBridge信息
     */
    public static final class JsBridgeInfo {

        /**
         * URL the content was downloaded from; the interceptor serves the content only when this
         * equals the requested URL.
         */
        private final String url;
        private final String content;
        /**
         * saveCache refuses entries with an empty etag, so such a download is neither kept in
         * memory nor written to the file.
         */
        private final String etag;
        /**
         * Comes from CacheEntry.getLength after a download, or from optLong when read from the
         * file, which gives 0 if the key is absent.
         */
        private final long size;

        /**
         * Built only by parseJsBridgeInfo and fromResource, so every instance comes from either
         * the cache file or a loader entry.
         */
        private JsBridgeInfo(String url, String content, String etag, long size) {
            this.url = url;
            this.content = content;
            this.etag = etag;
            this.size = size;
        }

        /**
         * 获取文件etag
         * @return 文件etag
         */
        private String getEtag() {
            return etag;
        }

        /**
         * 获取JsBridge内容
         * @return JsBridge 内容
         */
        public String getContent() {
            return content;
        }

        /**
         * 文件长度
         * @return 文件长度
         */
        public long getSize() {
            return size;
        }

        /**
         * 获取url
         * @return url
         */
        public String getUrl() {
            return url;
        }

        /**
         * 判断缓存的内容是否有效
         * @return true，内容不为空
         */
        public boolean isValid() {
            // Only content is checked; url, etag and size may still be empty or zero.
            return !TextUtils.isEmpty(content);
        }
    }

    /**
     * Holder idiom: the singleton is created on the first getInstance call, and JVM class
     * initialization makes that construction happen once across threads.
     */
    private static final class JsBridgeCacheHolder {
        private static final JsBridgeCache instance = new JsBridgeCache();
    }

    /**
     * 是否正在下载远程JsBridge内容
     */
    private volatile boolean loading = false;
    /**
     * Set only by saveCache. It is read and written under this object's monitor in getJsBridgeInfo
     * and saveCache.
     */
    private JsBridgeInfo cachedInfo;
    private final ResourceLoader downloader;

    private JsBridgeCache() {
        downloader = new ResourceLoader();
    }

    public static JsBridgeCache getInstance() {
        return JsBridgeCacheHolder.instance;
    }

    /**
     * 获取缓存的JsBridge信息，先取内存中的，没有时读取本地缓存文件
     * @return JsBridgeInfo，没有缓存时为null
     */
    public synchronized JsBridgeInfo getJsBridgeInfo() {
        // A non-empty copy in memory wins over the file.
        if (cachedInfo != null && cachedInfo.isValid()) {
            return cachedInfo;
        }
        File cacheFile = getCacheFile();
        if (cacheFile != null && cacheFile.exists()) {
            // The parsed file entry is returned but not assigned to cachedInfo, so each call
            // rereads the file until a download is saved.
            String content = AssetReader.readFile(cacheFile);
            // Empty or malformed JSON gives null.
            return parseJsBridgeInfo(content);
        }
        return null;
    }

    /**
     * 获取JsBridge缓存文件，目录不存在时创建目录
     * @return 缓存文件，没有缓存根目录时为null
     */
    private File getCacheFile() {
        // With no cache root the method returns null; getJsBridgeInfo then reports no cache, and
        // saveCache refuses to write.
        File cacheRootDir = SdkManager.getInstance().getCacheDir();
        File cacheFile = null;
        if (cacheRootDir != null) {
            File cacheDir = new File(cacheRootDir, "template");
            if (!cacheDir.exists()) {
                // The mkdirs result is ignored; a failed create shows up later as a failed write
                // in saveCache.
                cacheDir.mkdirs();
            }
            cacheFile = new File(cacheDir, ".jsbridge.json");
        }
        return cacheFile;
    }

    /**
     * 预加载JsBridge文件
     * 加载完成后缓存到本地
     */
    public void preload() {
        ConfigStore configStore = ServiceRouter.getInstance().getService(ConfigStore.class);
        String jsBridgeUrl = configStore != null ? configStore.getString("jsbridge_url") : null;
        if (TextUtils.isEmpty(jsBridgeUrl)) {
            return;
        }
        // On the main thread the fetch runs as a one-shot idle handler (returning false removes it
        // after one run), so starting the download waits until the queue is idle. On any other
        // thread fetch runs at once on that thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {// 放到闲时任务里面去执行
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    // No callback is passed, so a preload only updates the cache and the reported
                    // events.
                    fetch(jsBridgeUrl, null);
                    return false;
                }
            });
        } else {
            fetch(jsBridgeUrl, null);
        }
    }

    /**
     * 带上本地缓存信息发起JsBridge加载；正在加载时直接回调失败
     * @param callback 拿到内容回调
     */
    private void fetch(String jsBridgeUrl, JsBridgeCallback callback) {
        if (TextUtils.isEmpty(jsBridgeUrl)) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }

        // A second fetch while one is flagged fails straight away instead of queuing behind it.
        if (loading) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }

        // Set before load; the listener clears it when the load finishes, hits the cache or fails.
        loading = true;
        // May read the cache file; null means no prior entry, and the loader gets nothing to
        // compare against.
        CacheEntry cached = toResource(getJsBridgeInfo());
        downloader.load(jsBridgeUrl, cached, new JsBridgeDownloadListener(jsBridgeUrl, callback));
    }

    /**
     * 保存JsBridgeInfo信息到缓存文件中
     * @param jsBridgeInfo JsBridgeInfo信息
     * @param cacheFile 缓存文件
     * @return true 保存成功
     */
    private synchronized boolean saveCache(JsBridgeInfo jsBridgeInfo, File cacheFile) {
        // Null inputs or an empty content or etag return false, and memory and file stay as they
        // were.
        if (jsBridgeInfo == null || cacheFile == null || TextUtils.isEmpty(jsBridgeInfo.content) || TextUtils.isEmpty(jsBridgeInfo.etag)) {
            return false;
        }
        // Memory is updated before the write, so the new content is served in this process even if
        // the file write fails.
        cachedInfo = jsBridgeInfo;

        boolean result = false;
        JSONObject jsonObject = toJson(jsBridgeInfo);
        if (jsonObject != null) {
            byte [] bytes = jsonObject.toString().getBytes();
            // Overwrites the file (append false) with a single JSON object holding url, content,
            // etag and size.
            result = AssetReader.writeFile(bytes, cacheFile, false /* append */);
        }
        return result;
    }

    /**
     * 从本地文件中解析JsBridgeInfo信息
     * @param fileContent 文件信息
     * @return JsBridgeInfo信息
     */
    private JsBridgeInfo parseJsBridgeInfo(String fileContent) {
        if (TextUtils.isEmpty(fileContent)) {
            return null;
        }

        JsBridgeInfo jsBridgeInfo = null;
        try {
            // optString gives "" and optLong gives 0 for missing keys, so a partial file still
            // yields an entry; only malformed JSON returns null.
            JSONObject jsonObject = new JSONObject(fileContent);
            String url = jsonObject.optString("url");
            String content = jsonObject.optString("content");
            String etag = jsonObject.optString("etag");
            long size = jsonObject.optLong("size");
            jsBridgeInfo = new JsBridgeInfo(url, content, etag, size);
        } catch (JSONException e) {
            e.printStackTrace();
            KlevinLog.error("KLEVINSDK_web", "parseJsBridgeInfoJson failed, JSONException: " + e.getMessage());
        }

        return jsBridgeInfo;
    }

    /**
     * 组装JsBridgeInfo信息为一个JSONObject，用于存储到文件中
     * @param jsBridgeInfo JsBridgeInfo信息
     * @return JsBridgeInfo对应的JSONObject
     */
    private JSONObject toJson(JsBridgeInfo jsBridgeInfo) {
        if (jsBridgeInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        // If a put throws, the partly filled object is still returned and saved.
        try {
            jsonObject.put("url", jsBridgeInfo.getUrl());
            jsonObject.put("content", jsBridgeInfo.getContent());
            jsonObject.put("etag", jsBridgeInfo.getEtag());
            jsonObject.put("size", jsBridgeInfo.getSize());
        } catch (JSONException e) {
            e.printStackTrace();
            KlevinLog.error("KLEVINSDK_web", "convertJsBridgeInfo2Json failed, JSONException: " + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * 将JSBridgeInfo转为CacheEntry类型，用于下载器的变量传递
     * @param jsBridgeInfo JsBridgeInfo信息
     * @return CacheEntry类型
     */
    private static CacheEntry toResource(JsBridgeInfo jsBridgeInfo) {
        if (jsBridgeInfo == null) {
            return null;
        }
        // Maps field for field; size becomes the entry's length, and fromResource maps it back.
        return new CacheEntry(jsBridgeInfo.getUrl(), jsBridgeInfo.getContent(), jsBridgeInfo.getEtag(), jsBridgeInfo.getSize());
    }

    /**
     * 将下载器解析出的CacheEntry对象转化为JsBridgeInfo
     * @param entry CacheEntry对象
     * @return JsBridgeInfo对象
     */
    private static JsBridgeInfo fromResource(CacheEntry entry) {
        if (entry == null) {
            return null;
        }
        return new JsBridgeInfo(entry.getUrl(), entry.getContent(), entry.getEtag(), entry.getLength());
    }

    /**
     * JsBridge请求的监听器
     */
    private class JsBridgeDownloadListener implements ResourceLoader.ResourceCallback {

        private String url;
        private JsBridgeCallback callback;
        /**
         * Set in onStart; onLoaded measures the download time from it.
         */
        private long startTime = 0L;

        private JsBridgeDownloadListener(String url, JsBridgeCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void onStart() {
            startTime = System.currentTimeMillis();

            String params = ReportParams.obtain()
                    .put("material_url", url)
                    .toString();
            LogReporter.reportEvent("WebDownload", "", "web_download_request", 0, "", params,
                    0, "", "start", null, 0);
        }

        /**
         * 下载JsBridge成功时的回调
         */
        @Override
        public void onLoaded(CacheEntry entry) {
            // Cleared before the callbacks run, so a callback that starts a new fetch is not
            // rejected.
            loading = false;
            // Elapsed milliseconds since onStart, e.g. a start at 1000 and a finish at 1350 give
            // 350, which is reported as the event's duration.
            int resultTime = (int) (System.currentTimeMillis() - startTime);
            if (callback != null) {
                // Success is signalled only for non-null content.
                if (entry.getContent() != null) {
                    callback.onSuccess(entry.getContent());
                }
            }
            JsBridgeInfo jsBridgeInfo = fromResource(entry);
            File cacheFile = getCacheFile();
            // A refused or failed save is only logged; the callback has already received the
            // content.
            boolean result = saveCache(jsBridgeInfo, cacheFile);
            if (!result) {
                KlevinLog.info("KLEVINSDK_web", "cache js bridge failed");
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("material_url", url);
                jsonObject.put("material_size", entry.getLength());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogReporter.reportEvent("WebDownload", "", "web_download_success", 0, "", jsonObject.toString(),
                    0, "", "success", null, resultTime);
        }

        /**
         * 本地缓存命中时的回调
         */
        @Override
        public void onCacheHit(CacheEntry entry) {
            // A cache hit saves nothing and reports no event.
            loading = false;
            if (callback != null) {
                callback.onSuccess(entry.getContent());
            }
        }

        /**
         * 获取JsBridge失败时的回调
         */
        @Override
        public void onError(int errorCode, String message, String extraMsg) {
            // The failure event carries the loader's code and message; extra_msg is added only
            // when present.
            loading = false;
            if (callback != null) {
                callback.onFailed();
            }

            ReportParams reportParams = ReportParams.obtain().put("material_url", url);
            if (extraMsg != null) {
                reportParams.put("extra_msg", extraMsg);
            }
            LogReporter.reportEvent("WebDownload", "", "web_download_fail", errorCode, message, reportParams.toString(),
                    0, "", "error", null, 0);
        }

        @Override
        public String getContentType() {
            // Content type this listener hands to ResourceLoader for the bridge request.
            return "application/javascript";
        }
    }
}
