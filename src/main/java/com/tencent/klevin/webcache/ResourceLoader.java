/*
 * Fetches a web resource by URL over HTTP and keeps it in an in-memory map keyed by URL, each
 * entry valid for ten minutes. load serves a fresh cached entry first and fails fast without a
 * network. Otherwise it sends a GET, with an ETag condition when both cache entries have content,
 * and calls onStart. It then reports one of onLoaded, onCacheHit or onError. A 200 response is
 * kept only if its content type matches the one the callback expects. One HttpClient, built
 * lazily, is shared by all instances; its interceptor asks for gzip and unpacks compressed bodies.
 */
package com.tencent.klevin.webcache;

import android.text.TextUtils;

import com.tencent.klevin.SdkManager;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.ad.common.AdErrorCode;
import com.tencent.klevin.support.http.Call;
import com.tencent.klevin.support.http.Callback;
import com.tencent.klevin.support.http.HttpClient;
import com.tencent.klevin.support.http.HttpClientHolder;
import com.tencent.klevin.support.http.HttpInterceptor;
import com.tencent.klevin.support.http.HttpRequest;
import com.tencent.klevin.support.http.HttpResponse;
import com.tencent.klevin.support.http.internal.message.HttpHeaders;
import com.tencent.klevin.support.http.internal.message.HttpResponseBody;
import com.tencent.klevin.support.io.StreamUtils;
import com.tencent.klevin.utils.NetworkUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * Loads external web resources and cache them.
 */
public class ResourceLoader {

    /**
     * Static and volatile, so every loader shares one client and a client built on one thread is
     * visible to others; it is built the first time a load reaches the network.
     */
    private static volatile HttpClient httpClient;

    /**
     * The cache belongs to each loader instance. The synchronized wrapper lets the HTTP callback
     * store entries while other threads read. Entries are never removed, only replaced for the
     * same URL.
     */
    private Map<String, CacheEntry> cacheMap = Collections.synchronizedMap(new LinkedHashMap<String, CacheEntry>());

    /**
     * Callback for resource loading.
     */
    public interface ResourceCallback {
        /** Notifies cached resource hit. */
        void onCacheHit(CacheEntry entry);

        /** Notifies loading start. */
        void onStart();

        /** Notifies resource loaded. */
        void onLoaded(CacheEntry entry);

        /** Notifies loading error. */
        void onError(int code, String message, String extInfo);

        /** Gets expected response content type. */
        String getContentType();
    }

    /**
     * Loads resource from url asynchronously and reports the result to the callback.
     */
    public void load(String url, final CacheEntry cache, final ResourceCallback callback) {
        // An empty URL is reported as an error before any cache or network work, and onStart is
        // not called.
        if (TextUtils.isEmpty(url)) {
            AdErrorCode errorCode = AdErrorCode.AD_RESOURCE_URL_INVALID;
            notifyError(callback, errorCode.code, errorCode.message, null);
            return;
        }

        final CacheEntry localCache = findCache(url);
        // A hit needs non-empty content and an expiry still in the future; e.g. an entry stored at
        // time t is served until t + 600000 ms, ten minutes later.
        if (localCache != null && localCache.hasContent() && !localCache.isExpired()) {
            KlevinLog.info("KLEVINSDK_web", "getResourceAsync local cache valid");
            notifyCacheHit(localCache, callback);
            return;
        }

        // Without a connection, an expired entry is not served either; the call ends with a
        // network error.
        if (!NetworkUtils.isNetworkConnected(SdkManager.getInstance().getContext())) {
            KlevinLog.info("KLEVINSDK_web", "getResourceAsync failed, network not available");
            AdErrorCode errorCode = AdErrorCode.SDK_NETWORK_NOTREACHABLE;
            notifyError(callback, errorCode.code, errorCode.message, null);
            return;
        }

        // True when the map holds an entry with content; given the checks above, that entry has
        // expired.
        final boolean isLocalCacheUseful = localCache != null && localCache.hasContent();

        HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder()
                .url(url).get();
        // The ETag comes from the caller-supplied entry, not the map's entry, and the header is
        // added only when both have content.
        if (cache != null && cache.hasContent() && isLocalCacheUseful) {
            // revalidate with the cached etag
            builder.addHeader("If-None-Match", cache.getEtag());
        }
        HttpRequest request = builder.build();

        ensureHttpClient();
        notifyStart(callback);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KlevinLog.error("KLEVINSDK_web", "getResourceAsync failed, error: " +
                        (e != null ? e.getMessage() : ""));
                AdErrorCode errorCode = AdErrorCode.AD_RESOURCE_DOWNLOAD_FAILED;
                notifyError(callback, errorCode.code, errorCode.message,
                        e != null ? e.getMessage() : "");
            }

            @Override
            public void onResponse(Call call, HttpResponse response) throws IOException {
                if (response == null) {
                    KlevinLog.error("KLEVINSDK_web", "getResourceAsync response error");
                    AdErrorCode errorCode = AdErrorCode.AD_RESOURCE_RESPONSE_ERROR;
                    notifyError(callback, errorCode.code, errorCode.message, null);
                    return;
                }

                // Only status 200 with a body is stored. The content type must equal the expected
                // one ignoring case, so "text/css" matches "TEXT/CSS" but not "text/css;
                // charset=utf-8".
                if (200 == response.code() && response.body() != null) {
                    KlevinLog.info("KLEVINSDK_web", "get http resource content");
                    byte[] content = response.body().bytes();
                    String contentType = HttpResponseUtils.getHeader(response, "content-type");
                    String expectContentType = callback != null ? callback.getContentType() : null;
                    if (!TextUtils.isEmpty(expectContentType) &&
                            expectContentType.equalsIgnoreCase(contentType)) {
                        String etag = HttpResponseUtils.getHeader(response, "etag");
                        // new String(byte[]) decodes with the platform default charset.
                        String contentStr = new String(content);
                        long length = HttpResponseUtils.getContentLength(response);
                        // A reported length of 0 falls back to the decoded string's character
                        // count; e.g. 1200 characters gives length 1200.
                        if (length == 0) {
                            length = contentStr.length();
                        }
                        CacheEntry entry = new CacheEntry(url, contentStr, etag, length);
                        entry.setLastCheckTime(System.currentTimeMillis());
                        entry.setExpireTime(System.currentTimeMillis() + 600000L);
                        // keep the entry in the memory cache
                        store(url, entry);
                        notifyLoaded(entry, callback);
                        return;
                    } else {
                        KlevinLog.error("KLEVINSDK_web", "getResourceAsync error response not match");
                        String contentTypeInfo = "contentType: " + contentType + ", expect: " + expectContentType;
                        AdErrorCode errorCode = AdErrorCode.AD_RESOURCE_RESPONSE_NOT_MATCH;
                        notifyError(callback, errorCode.code, errorCode.message, contentTypeInfo);
                    }
                } else if (304 == response.code()) {
                    KlevinLog.info("KLEVINSDK_web", "http content not changed");
                    CacheEntry entry = new CacheEntry(url, cache.getContent(), cache.getEtag(), cache.getLength());
                    entry.setLastCheckTime(System.currentTimeMillis());
                    entry.setExpireTime(System.currentTimeMillis() + 600000L);
                    //refresh cache
                    store(url, entry);
                    notifyCacheHit(cache, callback);
                } else {
                    KlevinLog.error("KLEVINSDK_web", "getResourceAsync failed, status code: " + response.code());
                    notifyError(callback, response.code(), "status code error", null);
                }
                // Reached after the content type mismatch, 304 and other status paths.
                HttpResponseUtils.closeResponse(response);
            }
        });
    }

    /**
     * Returns null both for an empty URL and for a URL with no stored entry.
     */
    private CacheEntry findCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (cacheMap.containsKey(url)) {
            return cacheMap.get(url);
        }
        return null;
    }

    private void store(String url, CacheEntry entry) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        cacheMap.put(url, entry);
    }

    private void notifyLoaded(CacheEntry entry, ResourceCallback callback) {
        if (callback != null) {
            callback.onLoaded(entry);
        }
    }

    private void notifyStart(ResourceCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
    }

    private void notifyError(ResourceCallback callback, int errorCode, String message, String extInfo) {
        if (callback != null) {
            callback.onError(errorCode, message, extInfo);
        }
    }

    private void notifyCacheHit(CacheEntry entry, ResourceCallback callback) {
        if (callback != null) {
            callback.onCacheHit(entry);
        }
    }

    /**
     * Reuses the shared client's settings when one exists. Otherwise it builds one with 10 s
     * connect and read timeouts, a 30 s write timeout and retry on connection failure. Either way
     * the gzip interceptor is added.
     */
    private void ensureHttpClient() {
        if (httpClient == null) {
            HttpClient sharedClient = HttpClientHolder.sharedClient;
            HttpClient.HttpClientBuilder builder;
            if (sharedClient != null) {
                builder = sharedClient.newBuilder();
            } else {
                builder = new HttpClient.HttpClientBuilder()
                        .connectTimeout(10L, TimeUnit.SECONDS)
                        .readTimeout(10L, TimeUnit.SECONDS)
                        .writeTimeout(30L, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true);
            }
            builder.addInterceptor(new GzipInterceptor());
            httpClient = builder.build();
        }
    }

    /**
     * Adds Accept-Encoding: gzip to each request and unpacks gzip responses itself. The body is
     * swapped for a decompressing stream of unknown length (-1), and the Content-Encoding header
     * is removed. The response records the request without the added header.
     */
    private static final class GzipInterceptor implements HttpInterceptor {

        @Override
        public HttpResponse intercept(HttpInterceptor.HttpInterceptorChain chain) throws IOException {
            HttpRequest originalRequest = chain.request();
            HttpRequest.HttpRequestBuilder requestBuilder = originalRequest.toBuilder();
            requestBuilder.addHeader("Accept-Encoding", "gzip");
            HttpRequest request = requestBuilder.build();
            HttpResponse originalResponse = chain.proceed(request);

            HttpResponse.HttpResponseBuilder responseBuilder = originalResponse.newBuilder()
                    .request(originalRequest);

            String encoding = HttpResponseUtils.getHeader(originalResponse, "Content-Encoding");
            boolean isGzip = "gzip".equalsIgnoreCase(encoding);
            // Responses without a body, or with another or no encoding, pass through unchanged
            // apart from the recorded request.
            if (isGzip && HttpHeaders.hasBody(originalResponse)) {
                // unzip the body and drop the encoding header
                GZIPInputStream gzipStream = new GZIPInputStream(originalResponse.body().source());
                responseBuilder.headers(originalResponse.headers().newBuilder()
                        .removeAll("Content-Encoding")
                        .build());
                responseBuilder.body(new HttpResponseBody(originalResponse.header("Content-Type"), -1L, StreamUtils.buffer(gzipStream)));
            }

            return responseBuilder.build();
        }
    }
}
