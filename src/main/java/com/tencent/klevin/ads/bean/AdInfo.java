package com.tencent.klevin.ads.bean;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.tencent.klevin.SdkManager;
import com.tencent.klevin.ads.stat.AdStat;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.ConfigStore;
import com.tencent.klevin.config.adconfig.AdConfigManager;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.support.http.Call;
import com.tencent.klevin.support.http.Callback;
import com.tencent.klevin.support.http.HttpClientHolder;
import com.tencent.klevin.support.http.HttpRequest;
import com.tencent.klevin.support.http.HttpResponse;
import com.tencent.klevin.utils.AssetReader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ad: the fields of the ad server's {@link Sspservice.Ad} ({@link #parse}), and what the load and show add to
 * them: the cached creative and icon, the web template, the stat, the shown state. Intents carry it under "adInfo"
 * (Serializable, plain fields only; the message itself stays behind).
 */
public class AdInfo implements Serializable {

    private static final String TAG = "KLEVINSDK_adInfo";

    private final String requestId;
    private final long posId;
    private transient Sspservice.Ad ad;

    private long template;
    private String creativeId;
    private int ecpm;
    private String nurl;
    private String creativeUrl;
    private String landingPage;
    private String deepLinkUrl;
    private int deliveryType;
    private int promotedType;
    private String appPackageName;
    // 事件类型 -> 上报地址（含待填的宏）
    private final HashMap<Integer, ArrayList<String>> trackingUrls = new HashMap<>();
    private AdVideoInfo videoInfo;
    private AdICardInfo iCardInfo;
    private long loadTime;

    private volatile String creativeLocalFile;
    private String webTemplateUrl;
    private volatile String webTemplate;
    // 加载时不预取 end card 内容，由 WebTemplateCache.fetchEndcard 按地址获取
    private String endcardTemplate;
    private int winPrice;
    private volatile boolean present;
    private final AdStat adStat = new AdStat();

    /** Callback of {@link #cacheAd} and {@link #cacheICardMaterial}, on a worker thread (or at once when cached). */
    public abstract static class SimpleCacheMaterialCallback {
        public void onCached(AdInfo info) {
        }

        public void onFailed() {
        }
    }

    public AdInfo(String requestId, long posId, Sspservice.Ad ad) {
        this.requestId = requestId;
        this.posId = posId;
        this.ad = ad;
    }

    /** Takes the ad's fields; false when the ad has no template or no creative. */
    public boolean parse() {
        if (ad == null || ad.template == 0 || TextUtils.isEmpty(ad.creativeUrl)) {
            return false;
        }
        template = ad.template;
        creativeId = ad.creativeId;
        ecpm = ad.ecpm;
        nurl = ad.nurl;
        creativeUrl = ad.creativeUrl;
        landingPage = ad.landingPage;
        deepLinkUrl = ad.deepLinkUrl;
        deliveryType = ad.deliveryType;
        promotedType = ad.promotedType;
        appPackageName = ad.appPackageName;
        for (Sspservice.Tracking tracking : ad.tracking) {
            ArrayList<String> urls = trackingUrls.get(tracking.eventType);
            if (urls == null) {
                urls = new ArrayList<>();
                trackingUrls.put(tracking.eventType, urls);
            }
            urls.addAll(Arrays.asList(tracking.url));
        }
        if (ad.video != null) {
            videoInfo = new AdVideoInfo(ad.video.url, ad.video.width, ad.video.height,
                    new AdVideoInfo.CoverInfo(ad.video.coverUrl));
        }
        if (ad.icard != null) {
            iCardInfo = new AdICardInfo(ad.icard.title, ad.icard.iconUrl);
        }
        loadTime = System.currentTimeMillis();
        return true;
    }

    public String getRequestId() {
        return requestId;
    }

    /** The ad's position, for log reports. */
    public Sspservice.Position getPosition() {
        Sspservice.Position position = new Sspservice.Position();
        position.posId = posId;
        return position;
    }

    public long getTemplate() {
        return template;
    }

    public String getCreativeId() {
        return creativeId;
    }

    /** Price of the ad; -1 when unknown. */
    public int getECPM() {
        return ecpm;
    }

    /** The bid notice URL: win and loss, told apart by its _WIN_CODE_ macro. */
    public String getNurl() {
        return nurl;
    }

    public void setWinPrice(int winPrice) {
        this.winPrice = winPrice;
    }

    public String getCreativeUrl() {
        return creativeUrl;
    }

    /** 1 deep link, 2 landing page, 3 download (the landing page is then the package's URL). */
    public int getDeliveryType() {
        return deliveryType;
    }

    public String getLandingPage() {
        return landingPage;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public int getPromotedType() {
        return promotedType;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    /** The video of a video ad, else null. */
    public AdVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public AdICardInfo getICardInfo() {
        return iCardInfo;
    }

    public AdStat getAdStat() {
        return adStat;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent() {
        present = true;
    }

    /** True once the config's ad_expire_time (s) has passed since the ad was loaded. */
    public boolean isExpire() {
        return System.currentTimeMillis() - loadTime > AdConfigManager.getInstance().getLongConfig("ad_expire_time") * 1000L;
    }

    public String getWebTemplateUrl() {
        return webTemplateUrl;
    }

    public void setWebTemplateUrl(String webTemplateUrl) {
        this.webTemplateUrl = webTemplateUrl;
    }

    public String getWebTemplate() {
        return webTemplate;
    }

    public void setWebTemplate(String webTemplate) {
        this.webTemplate = webTemplate;
    }

    /** The end card template that the config names for the ad's template ("" when none). */
    public String getEndcardTemplateUrl() {
        ConfigStore configStore = ServiceRouter.getInstance().getService(ConfigStore.class);
        return configStore == null ? "" : configStore.getStringValue("template_url_endCard", template);
    }

    public String getEndcardTemplate() {
        return endcardTemplate;
    }

    /** Path of the cached creative, null before {@link #cacheAd} has saved it. */
    public String getCreativeLocalFile() {
        return creativeLocalFile;
    }

    public boolean isCreativeFileExists() {
        String path = creativeLocalFile;
        return path != null && new File(path).isFile();
    }

    /** Saves the creative (image or video) to a local file, unless it is there already. */
    public void cacheAd(SimpleCacheMaterialCallback callback) {
        cacheFile(creativeUrl, false, callback);
    }

    /** Saves the card's icon to a local file, unless it is there already. */
    public void cacheICardMaterial(SimpleCacheMaterialCallback callback) {
        cacheFile(iCardInfo == null ? null : iCardInfo.getIconUrl(), true, callback);
    }

    /** Requests the URLs that the ad names for the event type, with the macros filled. */
    public void trackingEvent(int type, Map<String, Object> macros) {
        List<String> urls = trackingUrls.get(type);
        if (urls != null) {
            for (String url : urls) {
                report(fillMacros(url, macros));
            }
        }
    }

    /** Requests the bid notice URL with the macros filled; type 9 win, 10 loss. */
    public void sendBidResult(int type, Map<String, Object> macros) {
        if (TextUtils.isEmpty(nurl)) {
            return;
        }
        KlevinLog.info(TAG, (type == 9 ? "win" : "loss") + " notice, requestId=" + requestId);
        report(fillMacros(nurl, macros));
    }

    private void cacheFile(final String url, final boolean icon, final SimpleCacheMaterialCallback callback) {
        File dir = SdkManager.getInstance().getStorageDir();
        if (TextUtils.isEmpty(url) || dir == null) {
            callback.onFailed();
            return;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        final File file = new File(new File(dir, "material"), md5(url) + (TextUtils.isEmpty(extension) ? "" : "." + extension));
        if (file.isFile()) {
            onFileCached(file, icon, callback);
            return;
        }
        HttpRequest request = new HttpRequest.HttpRequestBuilder().url(url).get().build();
        HttpClientHolder.get().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KlevinLog.warn(TAG, "cache failed: " + url + ", " + e);
                callback.onFailed();
            }

            @Override
            public void onResponse(Call call, HttpResponse response) {
                // 先写临时文件，完整后再改名，半截文件不算缓存
                File part = new File(file.getPath() + ".part");
                boolean saved = false;
                try {
                    saved = response.code() == 200 && response.body() != null
                            && AssetReader.writeFile(response.body().bytes(), part, false) && part.renameTo(file);
                } catch (IOException e) {
                    KlevinLog.warn(TAG, "cache read failed: " + url + ", " + e);
                } finally {
                    response.close();
                }
                if (saved) {
                    onFileCached(file, icon, callback);
                } else {
                    KlevinLog.warn(TAG, "cache failed: " + url + ", code " + response.code());
                    part.delete();
                    callback.onFailed();
                }
            }
        });
    }

    private void onFileCached(File file, boolean icon, SimpleCacheMaterialCallback callback) {
        if (icon) {
            iCardInfo.localIconFilePath = file.getAbsolutePath();
        } else {
            creativeLocalFile = file.getAbsolutePath();
        }
        callback.onCached(this);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fillMacros(String url, Map<String, Object> macros) {
        if (macros == null) {
            return url;
        }
        try {
            for (Map.Entry<String, Object> macro : macros.entrySet()) {
                url = url.replace(macro.getKey(), URLEncoder.encode(String.valueOf(macro.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url;
    }

    /** GET on the HTTP client's worker thread; the answer is only logged. */
    private static void report(final String url) {
        HttpRequest request = new HttpRequest.HttpRequestBuilder().url(url).get().build();
        HttpClientHolder.get().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                KlevinLog.warn(TAG, "report failed: " + url + ", " + e);
            }

            @Override
            public void onResponse(Call call, HttpResponse response) {
                KlevinLog.debug(TAG, "report " + response.code() + ": " + url);
                response.close();
            }
        });
    }
}
