/*
 * Builds a protobuf ad request from app, device and position data, sends it asynchronously, and
 * turns the response into parsed AdInfo objects for a subclass's onAdsLoaded. loadAd is the entry
 * point: it checks SDK init and network, builds the request, enqueues the HTTP call and can
 * schedule a timeout message on the main-thread handler, keyed by adRequest. The network callbacks
 * measure the request cost, clear that timeout and pass control to the handle* methods. Those
 * methods log ssp_fail or ssp_success events and pass errors to the listener through
 * notifyLoadError, which posts to the main looper. Subclasses can then call cacheWebTemplate or
 * cacheWebTemplates and initWebViewPool.
 */
package com.tencent.klevin.ads.loader;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkManager;
import com.tencent.klevin.ad.common.AdErrorCode;
import com.tencent.klevin.ad.common.AdTemplateUtils;
import com.tencent.klevin.webcache.WebTemplateCache;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.webview.WebViewManager;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.config.ConfigStore;
import com.tencent.klevin.config.DeviceInfoProvider;
import com.tencent.klevin.support.http.Call;
import com.tencent.klevin.support.http.Callback;
import com.tencent.klevin.support.http.HttpClientHolder;
import com.tencent.klevin.support.http.HttpRequest;
import com.tencent.klevin.support.http.HttpResponse;
import com.tencent.klevin.support.http.MediaTypes;
import com.tencent.klevin.support.http.RequestBodies;
import com.tencent.klevin.support.http.RequestHelper;
import com.tencent.klevin.core.report.LogReporter;
import com.tencent.klevin.listener.AdLoadListener;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;
import com.tencent.klevin.utils.NetworkUtils;
import com.tencent.klevin.utils.PackageUtils;
import com.tencent.klevin.utils.ScreenUtils;
import com.tencent.klevin.utils.SignUtils;
import com.tencent.klevin.utils.SspTicketHelper;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 广告加载基类
 */
public abstract class BaseAdLoader {

    /**
     * Bound to the main looper, so listener callbacks and the timeout runnable run on the main
     * thread; adRequest also serves as the token for removing the pending timeout message.
     */
    protected Handler handler;
    protected AdRequest adRequest;
    protected AdLoadListener<?> adLoadListener;

    private final KlevinConfig klevinConfig;
    private final Context appContext;
    // 加载开始时间
    private long mLoadStartTime;
    /**
     * Milliseconds between enqueueing and the network callback, narrowed to int; it goes into
     * every ssp event and is used to derive each ad's response time.
     */
    private int mRequestCost;
    /**
     * Timeout in milliseconds for the next loadAd; zero or a negative value means no timeout
     * message is scheduled.
     */
    private long mWaitTime = 0L;

    /**
     * Request built by the latest loadAd; its requestId and first position are reused by every
     * event logged for that load.
     */
    protected Sspservice.SspRequestComp sspRequest;

    /**
     * Captures the SDK's context and config right away; whether the SDK is initialized is only
     * checked later, when loadAd runs.
     */
    public BaseAdLoader(AdRequest adRequest, AdLoadListener<?> adLoadListener) {
        this.adRequest = adRequest;
        this.adLoadListener = adLoadListener;
        this.appContext = SdkManager.getInstance().getContext();
        this.klevinConfig = SdkManager.getInstance().getConfig();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only takes effect if called before loadAd, because loadAd reads mWaitTime once, at the point
     * where it schedules the timeout.
     */
    public void setWaitTime(long waitTime) {
        this.mWaitTime = waitTime;
    }
    public void loadAd() {
        KlevinLog.info("KLEVINSDK_adLoad","call load ad");
        // The early failures (not initialized, no network) go through notifyLoadError and return
        // before any request is built or any event is logged.
        if (!SdkManager.getInstance().isInitialized()) {
            AdErrorCode errorCode = AdErrorCode.SDK_INIT_UNINITIALIZED;
            notifyLoadError(errorCode.code, errorCode.message);
            return;
        }

        if (!NetworkUtils.isNetworkConnected(appContext)) {
            AdErrorCode errorCode = AdErrorCode.SDK_NETWORK_NOTREACHABLE;
            notifyLoadError(errorCode.code, errorCode.message);
            return;
        }
        // If buildSspRequest returns null, the dereference on the next lines throws, and the outer
        // catch reports SDK_INTERNAL_ERROR.
        sspRequest = buildSspRequest(appContext, adRequest);
        try {
            KlevinLog.info("KLEVINSDK_adLoad", "load ad " + adRequest.getAdType() + " sspRequest->\n" + sspRequest.toString());
            KlevinLog.debug("KLEVINSDK_adLoad", "开始请求广告：appid=" + klevinConfig.getAppId() + ", requestId=" + sspRequest.requestId);
            LogReporter.reportEvent(AdTemplateUtils.templateNameOf(adRequest.getAdType()), sspRequest.requestId, "ssp_request",
                    0, "", "", 0, "", "start", sspRequest.position[0], 0);
            // getServerUrl receives a default base URL chosen by the test-environment flag; the
            // endpoint path is appended to whatever it returns.
            String baseUrl = klevinConfig.getServerUrl(klevinConfig.isTestEnv() ? "https://test.api.ssp.example/" : "https://api.ssp.example/");
            String url = baseUrl + "v2/ssp/get_ads_comp";

            HttpRequest request = new HttpRequest.HttpRequestBuilder()
                    .url(url)
                    .post(RequestBodies.create(MediaTypes.parse("application/x-protobuf"), Sspservice.SspRequestComp.toByteArray(sspRequest)))
                    .build();
            // Caps this request at five retries through RequestHelper.
            RequestHelper.setMaxRetries(request, 5);
            final Call call = HttpClientHolder.get().newCall(request);
            // Set just before enqueue, so mRequestCost covers queueing, retries and transfer; the
            // same value becomes each ad's load start time.
            mLoadStartTime = System.currentTimeMillis();
            // notifyLoadError posts to the handler, so the listener runs on the main looper
            // whatever thread delivers these callbacks.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mRequestCost = (int) (System.currentTimeMillis() - mLoadStartTime);
                    // Removes the pending timeout message (its obj is adRequest) so it cannot
                    // cancel a call that has already finished.
                    handler.removeCallbacksAndMessages(adRequest);
                    handleFailure(e);
                }

                @Override
                public void onResponse(Call call, HttpResponse response) {
                    mRequestCost = (int) (System.currentTimeMillis() - mLoadStartTime);
                    try {
                        KlevinLog.debug("KLEVINSDK_adLoad", "接收到广告请求, code=" + response.code());
                        byte[] responseData = null;
                        if (response.body() != null) {
                            responseData = response.body().bytes();
                        }
                        // A missing body leaves responseData null and counts as an empty response,
                        // which is separate from a body that fails to parse.
                        if (null == responseData) {
                            handleEmptyResponse();
                        } else {
                            // Malformed bytes throw here and land in the generic Exception catch,
                            // where they are reported as a parse exception.
                            Sspservice.SspResponseComp sspResponse = Sspservice.SspResponseComp.parseFrom(responseData);
                            KlevinLog.info("KLEVINSDK_adLoad", "ticket: " + (TextUtils.isEmpty(sspResponse.ticket) ? "empty" : "received"));
                            // A non-empty ticket replaces the saved one, so the next
                            // buildSspRequest sends a signed ticket with compacted device data
                            // instead of full device info.
                            if (sspResponse != null && !TextUtils.isEmpty(sspResponse.ticket)) {
                                SspTicketHelper.saveTicket(sspResponse.ticket);
                            }
                            handleResponse(sspResponse);
                        }
                    } catch (InterruptedIOException e) {
                        handleInterrupted(e);
                    } catch (Exception e) {
                        handleParseException(e);
                    } finally {
                        handler.removeCallbacksAndMessages(adRequest);
                    }
                }
            });
            // Example: setWaitTime(3000) makes the runnable below fire three seconds after
            // enqueue, unless a network callback has removed it first.
            if (mWaitTime > 0 && handler != null) {
                KlevinLog.info("KLEVINSDK_adLoad", "load ad waitTime: " + mWaitTime);
                // Message.obtain with a Runnable sets the message's callback, and setting obj to
                // adRequest below lets the network callbacks remove it by token.
                Message timeoutMessage = Message.obtain(handler, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only an executed call is cancelled and reported as timed out; any
                            // throwable here is reported rather than thrown on the main thread.
                            if (call.isExecuted()) {
                                call.cancel();
                                onLoadTimeout();
                            }
                        } catch (Throwable t) {
                            KlevinManager.reportException(t);
                        }
                    }
                });
                timeoutMessage.obj = adRequest;
                handler.sendMessageDelayed(timeoutMessage, mWaitTime);
            }
        } catch (Exception e) {
            handler.removeCallbacksAndMessages(adRequest);
            AdErrorCode errorCode = AdErrorCode.SDK_INTERNAL_ERROR;
            notifyLoadError(errorCode.code, errorCode.message, e);
        }
    }

    /**
     * Package-private hook that runs on the main thread after the timed-out call is cancelled;
     * here it only logs the ad type.
     */
    void onLoadTimeout() {
        KlevinLog.debug("KLEVINSDK_adLoad", "加载超时: " + adRequest.getAdType());
    }

    /**
     * Called directly from the response callback (not through the handler) with at least one
     * successfully parsed ad.
     */
    abstract void onAdsLoaded(List<AdInfo> adInfos);

    protected void initWebViewPool() {
        // 按已加载的配置（webview_pool）建立或释放 WebView 池
        WebViewManager.getInstance().init(appContext);
    }

    /**
     * Reached when the response has no body: notifies AD_REQUEST_NULL_RESPONSE and logs ssp_fail
     * with the measured cost.
     */
    private void handleEmptyResponse() {
        AdErrorCode errorCode = AdErrorCode.AD_REQUEST_NULL_RESPONSE;
        notifyLoadError(errorCode.code, errorCode.message);
        String template = AdTemplateUtils.templateNameOf(adRequest.getAdType());
        LogReporter.logEvent(template, sspRequest.requestId, "ssp_fail",
                errorCode.code, errorCode.message, "", 0, "", "error",
                sspRequest.position[0], mRequestCost);
    }

    /**
     * Like handleFailure and handleInterrupted, logs the exception text rather than the error
     * code's message.
     */
    private void handleParseException(Exception e) {
        AdErrorCode errorCode = AdErrorCode.AD_REQUEST_RESPONSE_PARSE_EXCEPTION;
        notifyLoadError(errorCode.code, errorCode.message, e);
        String template = AdTemplateUtils.templateNameOf(adRequest.getAdType());
        LogReporter.logEvent(template, sspRequest.requestId, "ssp_fail",
                errorCode.code, e.toString(), "", 0, "", "error",
                sspRequest.position[0], mRequestCost);
    }

    /**
     * Records an ssp_fail event with AD_REQUEST_INTERRUPTED and the exception text; this method
     * makes no notifyLoadError call.
     */
    private void handleInterrupted(Exception e) {
        KlevinLog.debug("KLEVINSDK_adLoad", "timeout interrupted, " + e.getMessage());
        String template = AdTemplateUtils.templateNameOf(adRequest.getAdType());
        AdErrorCode errorCode = AdErrorCode.AD_REQUEST_INTERRUPTED;
        LogReporter.logEvent(template, sspRequest.requestId, "ssp_fail",
                errorCode.code, e.toString(), "", 0, "", "error",
                sspRequest.position[0], mRequestCost);
    }

    /**
     * Splits the parsed response into three outcomes: null, a non-zero server code, or success
     * handed on to handleResponseAds.
     */
    private void handleResponse(Sspservice.SspResponseComp sspResponseComp) {
        if (null == sspResponseComp) {
            AdErrorCode errorCode = AdErrorCode.AD_REQUEST_INVALID_RESPONSE;
            notifyLoadError(errorCode.code, errorCode.message);
            String template = AdTemplateUtils.templateNameOf(adRequest.getAdType());
            LogReporter.logEvent(template, sspRequest.requestId, "ssp_fail",
                    errorCode.code, errorCode.message, "", 0, "", "error",
	                    sspRequest.position[0], mRequestCost);
            return;
        }
        // The server's code and errMsg reach the listener unchanged, so listener error codes can
        // come from the server as well as from AdErrorCode.
        if (sspResponseComp.code != 0) {
            KlevinLog.debug("KLEVINSDK_adLoad", "加载广告失败, code=" + sspResponseComp.code);
            notifyLoadError(sspResponseComp.code, sspResponseComp.errMsg);
            String template = AdTemplateUtils.templateNameOf(adRequest.getAdType());
            LogReporter.logEvent(template, sspRequest.requestId, "ssp_fail",
                    sspResponseComp.code, sspResponseComp.errMsg, "", 0, "", "error",
                    sspRequest.position[0], mRequestCost);
            return;
        }
        handleResponseAds(sspResponseComp);

    }

    /**
     * Walks every position and every ad. It notifies an error for each position with a non-zero
     * code or no ads, and for each ad that fails to parse, yet still delivers any ads that did
     * parse. One load can therefore produce error calls followed by a success. Example: positions
     * [code 3] and [two valid ads] give one AD_REQUEST_NOADRESPONSE error, then onAdsLoaded with
     * two ads.
     */
    private void handleResponseAds(Sspservice.SspResponseComp sspResponse) {
        // In this branch the listener is notified but no ssp_fail event is logged.
        if (sspResponse == null || sspResponse.posAd == null || sspResponse.posAd.length == 0) {
            AdErrorCode errorCode = AdErrorCode.AD_REQUEST_NOADRESPONSE;
            notifyLoadError(errorCode.code, errorCode.message);
            return;
        }
        List<AdInfo> adInfos = new ArrayList<>();
        //遍历pos广告
        for (Sspservice.PosAd posAd : sspResponse.posAd) {
            if (posAd == null || posAd.code != 0 || posAd.ad.length == 0) {
                AdErrorCode errorCode = AdErrorCode.AD_REQUEST_NOADRESPONSE;
                notifyLoadError(errorCode.code, errorCode.message);
                continue;
            }
            //遍历ad
            for (Sspservice.Ad ad : posAd.ad) {
                if (ad == null) {
                    continue;
                }
                // Ties the ad to the response's requestId and this position's id; parse() decides
                // whether the ad can be used.
                AdInfo adInfo = new AdInfo(sspResponse.requestId, posAd.posId, ad);
                if (!adInfo.parse()) {
                    AdErrorCode errorCode = AdErrorCode.AD_REQUEST_PARSEDATA_FAIL;
                    notifyLoadError(errorCode.code, errorCode.message);
                    continue;
                }
                adInfos.add(adInfo);
                adInfo.getAdStat().setLoadStartTime(mLoadStartTime);
                // The response time is start plus cost; for example, start 1000 and cost 250 give
                // 1250.
                adInfo.getAdStat().setResponseTime(mLoadStartTime + mRequestCost);
            }
        }
        // With no parsed ads, neither ssp_success nor onAdsLoaded happens, and the per-item errors
        // above are the only outcome.
        if (adInfos.size() > 0) {
            String template = AdTemplateUtils.templateNameOf(adRequest.getAdType());
            LogReporter.reportEvent(template, sspRequest.requestId, "ssp_success",
                    0, "", "", 0, "", "success",
	                        sspRequest.position[0], mRequestCost);
            onAdsLoaded(adInfos);
        }
    }

    /**
     * Maps the exception type to a code: SocketTimeoutException to timeout, UnknownHostException
     * to unknown host, ConnectException to connect error, and any other to the generic request
     * failure.
     */
    private void handleFailure(Exception e) {
        AdErrorCode errorCode = AdErrorCode.AD_REQUEST_FAILED;
        if (e instanceof SocketTimeoutException) {
            errorCode = AdErrorCode.AD_REQUEST_TIMEOUT;
        } else if (e instanceof UnknownHostException) {
            errorCode = AdErrorCode.AD_REQUEST_UNKNOWN_HOST;
        } else if (e instanceof ConnectException) {
            errorCode = AdErrorCode.AD_REQUEST_CONNECT_EXCEPTION;
        }
        notifyLoadError(errorCode.code, errorCode.message, e);
        String template = AdTemplateUtils.templateNameOf(adRequest.getAdType());
        LogReporter.logEvent(template, sspRequest.requestId, "ssp_fail",
                errorCode.code, e.toString(), "", 0, "", "error",
                sspRequest.position[0], mRequestCost);
    }

    /**
     * Landscape gives "horizontal"; portrait, square and undefined orientations all give
     * "vertical".
     */
    private String getScreenOrientation(Context context) {
        int orientation = ScreenUtils.getOrientation(context);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return "horizontal";
        } else {
            return "vertical";
        }
    }

    /**
     * Keeps only the size bits of screenLayout; large and xlarge map to 5, while small, normal and
     * undefined map to 4.
     */
    private int getScreenSizeType(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return 5;
        } else {
            return 4;
        }
    }

    /**
     * The GPS, network and passive providers map to 1, 2 and 3; any other provider name, such as
     * fused, leaves 0.
     */
    private int getLocationType(String provider) {
        int type = 0;
        switch (provider) {
            case LocationManager.GPS_PROVIDER:
                type = 1;
                break;
            case LocationManager.NETWORK_PROVIDER:
                type = 2;
                break;
            case LocationManager.PASSIVE_PROVIDER:
                type = 3;
                break;
        }
        return type;
    }

    /**
     * Returns one of four codes: Chinese with country CN gives "zh", Chinese with any other
     * country (e.g. zh_TW) gives "tc", English gives "en", and everything else gives "unknown".
     */
    private String getLanguageCode() {
        String lang = Locale.getDefault().getLanguage();
        if (lang.toLowerCase().equals("zh")) {
            if (Locale.getDefault().getCountry().toLowerCase().equals("cn")) {
                lang = "zh";
            } else {
                lang = "tc";
            }
        } else if (Locale.getDefault().getLanguage().toLowerCase().equals("en")) {
            lang = "en";
        } else {
            lang = "unknown";
        }
        return lang;
    }


    /**
     * The fields that depend on the device-info provider (dc1, dc3 to dc7, dc15 or dc16) stay
     * unset when no provider is registered; language, screen and network fields are filled either
     * way.
     */
    private Sspservice.DeviceComp buildDeviceInfo(Context context) {
        Sspservice.DeviceComp deviceComp = new Sspservice.DeviceComp();

        // dc1:imei
        DeviceInfoProvider deviceInfoProvider = ServiceRouter.getInstance().getService(DeviceInfoProvider.class);
        if (deviceInfoProvider != null) {
            deviceComp.dc1 = deviceInfoProvider.getImei();
        }

        // dc2:lang
        deviceComp.dc2 = getLanguageCode();

        // dc3：geo
        if (deviceInfoProvider != null) {
            Sspservice.GeoComp geoComp = new Sspservice.GeoComp();
            Location location = deviceInfoProvider.getLastLocation();
            // Without a last known location the geo object is still attached, with zero
            // coordinates, type 0 and empty codes.
            if (location != null) {
                geoComp.gc1 = location.getLatitude();
                geoComp.gc2 = location.getLongitude();
                geoComp.gc3 = getLocationType(location.getProvider());
                // 3个字符表示的 Country code
                geoComp.gc4 = Locale.getDefault().getISO3Country();
                // 3个字符表示的 language code
                geoComp.gc5 = Locale.getDefault().getISO3Language();
            } else {
                geoComp.gc1 = 0.0;
                geoComp.gc2 = 0.0;
                geoComp.gc3 = 0;
                geoComp.gc4 = "";
                geoComp.gc5 = "";
            }
            deviceComp.dc3 = geoComp;
        }

        // dc4~dc7:androidId、mac、sim、brand
        if (deviceInfoProvider != null) {
            deviceComp.dc4 = deviceInfoProvider.getAndroidId();
            deviceComp.dc5 = deviceInfoProvider.getMacAddress();
            deviceComp.dc6 = deviceInfoProvider.getSimOperator();
            deviceComp.dc7 = deviceInfoProvider.getBrand();
        }

        deviceComp.dc8 = ScreenUtils.getScreenWidth(context);
        deviceComp.dc9 = ScreenUtils.getScreenHeight(context);
        deviceComp.dc10 = getScreenOrientation(context);
        deviceComp.dc11 = NetworkUtils.getOperator(context);
        deviceComp.dc12 = NetworkUtils.getNetworkType(context);
        deviceComp.dc13 = getScreenSizeType(context);

        if (deviceInfoProvider != null) {
            // dc16: custom id，长度不小于6位时代替dc15: model传输
            String customId = deviceInfoProvider.getCustomId();
            // Example: a custom id of "abc12" (five characters) is too short, so the model goes
            // into dc15; an id of six or more characters is sent instead of the model.
            if (!TextUtils.isEmpty(customId) && customId.length() >= 6) {
                deviceComp.dc16 = customId;
            } else {
                deviceComp.dc15 = deviceInfoProvider.getModel();
            }
        }
        return deviceComp;
    }

    /**
     * Any exception while building, such as Long.parseLong throwing on a non-numeric app id, is
     * logged and yields null instead of a partial request.
     */
    private Sspservice.SspRequestComp buildSspRequest(Context context, AdRequest adRequest) {
        Sspservice.SspRequestComp sspRequest = new Sspservice.SspRequestComp();
        try {
            Sspservice.App app = new Sspservice.App();
            app.appId = Long.parseLong(klevinConfig.getAppId());
            app.appVer = PackageUtils.getVersionName(context);
            app.appPkg = PackageUtils.getPackageName(context);
            app.sdkVer = "2.11.0.3";
            // Personalization on is sent as 1 and off as 2.
            app.personalRecommendSwitch = klevinConfig.isPersonalizeEnabled() ? 1 : 2;

            // Milliseconds times 1000, so 1500 ms becomes "1500000"; the same string both signs
            // the ticket and fills the request timestamp.
            String timestamp = String.valueOf(System.currentTimeMillis() * 1000);
            Sspservice.DeviceComp deviceComp = buildDeviceInfo(context);
            // With no saved ticket, full device info is sent and also saved; with a ticket, the
            // ticket is signed with this timestamp and only compacted device data is sent.
            if (TextUtils.isEmpty(SspTicketHelper.getTicket())) {
                sspRequest.device = deviceComp;
                SspTicketHelper.saveDeviceInfo(deviceComp);
            } else {
                sspRequest.sdkTicket = SignUtils.sign(SspTicketHelper.getTicket(), timestamp);
                sspRequest.device = SspTicketHelper.compactDeviceInfo(deviceComp);
            }

            List<Sspservice.Position> posList = new ArrayList<>();
            // Exactly one position is sent, so position[0], which the event reports use, is this
            // request's position.
            Sspservice.Position position = new Sspservice.Position();
            position.posId = adRequest.getPosId();
            position.adCount = adRequest.getAdCount();

            posList.add(position);

            sspRequest.app = app;
            sspRequest.position = posList.toArray(new Sspservice.Position[posList.size()]);
            sspRequest.requestId = SspTicketHelper.newRequestId();
            sspRequest.timestamp = timestamp;
        } catch (Exception e) {
            KlevinLog.error("KLEVINSDK_adLoad","buildSspRequest exception: " + e.getMessage());
            sspRequest = null;
        }
        return sspRequest;
    }

    /**
     * Posts to the main-thread handler, so onAdLoadError runs on the main looper. The exception is
     * only logged and is not passed to the listener. Throwables from the listener are reported
     * instead of propagated.
     */
    void notifyLoadError(final int error, final String message, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    KlevinLog.debug("KLEVINSDK_adLoad", message + ", " + (e != null ? e.getMessage() : ""));
                    if (adLoadListener != null) {
                        adLoadListener.onAdLoadError(error, message);
                    }
                } catch (Throwable t) {
                    KlevinManager.reportException(t);
                }
            }
        });
    }

    void notifyLoadError(int error, String message) {
        notifyLoadError(error, message, null);
    }

    /**
     * Looks up the template URL in the config store by the ad's template id and stores it on the
     * ad even when empty. It then fetches asynchronously; an empty URL means nothing is fetched.
     */
    protected void cacheWebTemplate(final AdInfo info) {
        if (info == null) {
            return;
        }
        long template = info.getTemplate();
        String url = "";
        ConfigStore configStore = ServiceRouter.getInstance().getService(ConfigStore.class);
        if (configStore != null) {
            url = configStore.getStringValue("template_url", template);
        }
        final String templateUrl = url;
        info.setWebTemplateUrl(templateUrl);
        if (TextUtils.isEmpty(templateUrl)) {
            return;
        }
        WebTemplateCache.getInstance().fetchSceneTemplate(templateUrl, info.getRequestId(), info.getPosition(), new WebTemplateCache.TemplateCallback() {
            @Override
            public void onSuccess(String html) {
                KlevinLog.warn("KLEVINSDK_adLoad", "onGetTemplateSuccess");
                if (info != null) {
                    info.setWebTemplate(html);
                }
            }

            // On fetch failure, falls back to whatever WebTemplateCache already holds for the URL;
            // an empty result leaves the ad's template unset.
            @Override
            public void onFailure() {
                KlevinLog.warn("KLEVINSDK_adLoad", "onGetTemplateFailed");
                String template = WebTemplateCache.getInstance().getTemplate(templateUrl);
                if (!TextUtils.isEmpty(template) && info != null) {
                    info.setWebTemplate(template);
                }
            }
        });
    }

    /**
     * Batch form of cacheWebTemplate: groups ads by template URL, so each distinct URL is fetched
     * once and one callback fills every ad that shares it. Example: ads with templates A, A and B
     * give two fetches, and A's result is applied to two ads.
     */
    protected void cacheWebTemplates(String requestId, List<AdInfo> infos, Sspservice.Position position) {
        if (infos != null && infos.size() > 0) {
            Map<String, List<AdInfo>> cacheInfos = new HashMap<>(infos.size());
            for (AdInfo info : infos) {
                if (info == null) {
                    continue;
                }
                long template = info.getTemplate();
                String templateUrl = "";
                ConfigStore configStore = ServiceRouter.getInstance().getService(ConfigStore.class);
                if (configStore != null) {
                    templateUrl = configStore.getStringValue("template_url", template);
                }
                info.setWebTemplateUrl(templateUrl);
                if (TextUtils.isEmpty(templateUrl)) {
                    continue;
                }
                if (!cacheInfos.containsKey(templateUrl)) {
                    List<AdInfo> adInfos = new ArrayList<>();
                    adInfos.add(info);
                    cacheInfos.put(templateUrl, adInfos);
                } else {
                    List<AdInfo> adInfos = cacheInfos.get(templateUrl);
                    adInfos.add(info);
                }
            }
            // HashMap iteration order is unspecified, so the fetches start in no fixed order.
            for (String templateUrl : cacheInfos.keySet()) {
                List<AdInfo> adInfos = cacheInfos.get(templateUrl);
                WebTemplateCallback callback = new WebTemplateCallback(templateUrl, adInfos);
                KlevinLog.warn("KLEVINSDK_adLoad", "cacheWebTemplatesAsync templateUrl: " + templateUrl);
                WebTemplateCache.getInstance().fetchSceneTemplate(templateUrl, requestId, position, callback);
            }
        }
    }

    /**
     * Holds one URL and the ads sharing it; applies the fetched or cached HTML to each non-null ad
     * in that list.
     */
    private static class WebTemplateCallback implements WebTemplateCache.TemplateCallback {

        private String templateUrl;
        private List<AdInfo> adInfos;

        private WebTemplateCallback(String templateUrl, List<AdInfo> adInfos) {
            this.templateUrl = templateUrl;
            this.adInfos = adInfos;
        }

        private void applyWebTemplate(String html) {
            if (adInfos != null) {
                for (AdInfo info : adInfos) {
                    if (info != null) {
                        info.setWebTemplate(html);
                    }
                }
            }
        }

        @Override
        public void onSuccess(String html) {
            KlevinLog.warn("KLEVINSDK_adLoad", "onGetTemplateSuccess");
            applyWebTemplate(html);
        }

        @Override
        public void onFailure() {
            KlevinLog.warn("KLEVINSDK_adLoad", "onGetTemplateFailed");
            String template = WebTemplateCache.getInstance().getTemplate(templateUrl);
            if (!TextUtils.isEmpty(template)) {
                applyWebTemplate(template);
            }
        }
    }
}
