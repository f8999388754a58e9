/*
 * Hosts an HTML ad in a pooled web view inside a FrameLayout that is added to the caller's
 * container, and can overlay a native video player on the page's main media area. Calls are
 * expected in this order: construct, then loadWebAd to get the web view, register the JS bridge
 * handlers and set up the video presenter, then loadHtml to inject the bridge script and template
 * and start an optional render timer. Page JavaScript reports lifecycle events through handle. On
 * ad_ready the web view is laid out, then the page is asked to measure the ad height and the video
 * area, and the results resize the frame and place the player on the main thread. release tears
 * everything down once and hands the web view back to the pool.
 */
package com.tencent.klevin.ads.widget.webad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.stat.WebAdStat;
import com.tencent.klevin.ads.widget.webview.AdWidgetEvent;
import com.tencent.klevin.ads.widget.webview.EventCallback;
import com.tencent.klevin.ads.widget.webview.JsHandler;
import com.tencent.klevin.ads.widget.webview.PooledWebView;
import com.tencent.klevin.ads.widget.webview.WebViewManager;
import com.tencent.klevin.ads.widget.webview.WebViewTimer;
import com.tencent.klevin.ads.widget.webview.jsbridge.JsResultHandler;
import com.tencent.klevin.ads.widget.jsbridge.handler.EventsHandler;
import com.tencent.klevin.ads.widget.jsbridge.handler.InitHandler;
import com.tencent.klevin.ads.widget.jsbridge.handler.IsAppInstalledHandler;
import com.tencent.klevin.ads.widget.jsbridge.handler.IsVideoAdHandler;
import com.tencent.klevin.ads.widget.jsbridge.handler.PerformanceHandler;
import com.tencent.klevin.ads.widget.jsbridge.handler.WebReportHandler;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.base.webview.ConsoleMessage;
import com.tencent.klevin.base.webview.IWebView;
import com.tencent.klevin.base.webview.inner.InnerWebViewListener;
import com.tencent.klevin.base.webview.interceptor.WebResourceInterceptorList;
import com.tencent.klevin.webcache.CardIconInterceptor;
import com.tencent.klevin.webcache.CreativeResourceInterceptor;
import com.tencent.klevin.webcache.JsBridgeResourceInterceptor;
import com.tencent.klevin.ad.common.AdErrorCode;
import com.tencent.klevin.ad.common.AdTemplateUtils;
import com.tencent.klevin.config.ConfigStore;
import com.tencent.klevin.core.report.LogReporter;
import com.tencent.klevin.utils.AssetReader;
import com.tencent.klevin.utils.BackgroundExecutor;
import com.tencent.klevin.utils.DimensionUtils;
import com.tencent.klevin.utils.MainThreadRunner;
import com.tencent.klevin.utils.ReportParams;
import com.tencent.klevin.utils.ScreenUtils;
import com.tencent.klevin.utils.TemplateLoader;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the JS bridge event handler, the web view's layout callback, the performance reporter
 * for PerformanceHandler and the callback of its own WebViewTimer, so the page and the timer all
 * report back into this one object.
 */
public class WebAdView implements AdContentView, JsHandler,
        IWebView.ViewCallback,
        PerformanceHandler.Reporter, EventCallback {

    private static final String TAG = "KLEVINSDK_WebAdView";

    private Context context;
    /**
     * Frame added to the container in the constructor; it later holds the web view and the
     * overlaid video view, and release sets it to null.
     */
    private FrameLayout webFrame;
    private ViewGroup container;
    private AdSize adSize;
    /**
     * Pooled web view obtained in initWebView; it stays null until loadWebAd succeeds and becomes
     * null again after release, which is why most methods check it first.
     */
    private PooledWebView webContainer;
    private AdEventListener adEventListener;
    private String template;
    private String templateName;
    /**
     * Zero or negative means loadHtml starts no WebViewTimer, so no render-timeout event is ever
     * raised.
     */
    private long renderTimeout;
    private AdSizeListener sizeListener;
    private VideoAdView videoView;
    /**
     * Last size pushed to the frame and the size listener. Both start at 0, so the first call to
     * applySize with a nonzero size always goes through.
     */
    private int lastWidth;
    private int lastHeight;
    /**
     * Filled asynchronously by loadTemplateContent and read only to compute the template_md5
     * report field; reports made before it arrives send an empty string.
     */
    private String templateContent;
    /**
     * Set once the HTML has been handed to the web view, so repeated loadHtml calls do nothing.
     */
    private volatile boolean dataLoaded;
    private String templatePath;
    private volatile boolean released = false;
    private WebViewTimer timer;
    /**
     * The two render flags are volatile because JS bridge callbacks and the timer may touch them
     * from other threads; once either is true, later ad_ready events are ignored.
     */
    private volatile boolean renderSuccess;
    private volatile boolean renderFailed;
    private ForwardingWebListener webListener;
    private InnerWebViewListener innerListener;

    /**
     * When false, requestMeasure and onAdMeasured return early, so the page height no longer
     * drives the view size.
     */
    private volatile boolean measureEnabled = true;
    /**
     * False until the first valid main-resource measurement builds and adds the player; after
     * that, new measurements only move it.
     */
    private volatile boolean videoAttached = false;
    /**
     * Pixel target size computed by applyAdSize. A value of -1 means "unknown", which as a
     * LayoutParams size equals MATCH_PARENT.
     */
    private int renderWidth;
    private int renderHeight;
    /**
     * Last known web view width in px; requestMeasure posts only while it is positive, and
     * onLayout updates it.
     */
    private int measuredWidth;
    private AdInfo adInfo;
    /**
     * Main-thread handler used to run measurement and its results. release clears its pending
     * posts and sets it to null.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Wraps measureHtmlAd so that an exception thrown on the main thread is reported instead of
     * crashing the app.
     */
    private Runnable measureTask = new Runnable() {
        @Override
        public void run() {
            try {
                measureHtmlAd();
            } catch (Throwable tr) {
                KlevinManager.reportException(tr);
            }
        }
    };
    /**
     * Optional outside observer that receives the render-timeout event before this class logs it.
     */
    private EventCallback webAdCallback;

    /**
     * Adds the frame right away: with a positive ad size it is fixed in px (for example 320x50 dp
     * at density 3 gives about 960x150 px), otherwise it matches the parent on both sides.
     */
    public WebAdView(Context context, ViewGroup container, AdInfo adInfo, AdSize adSize, String template) {
        this.context = context;
        this.container = container;
        this.adInfo = adInfo;
        this.adSize = adSize;
        this.template = template;

        this.webFrame = new FrameLayout(this.context);

        if (this.adSize != null
                && this.adSize.getWidth() > 0
                && this.adSize.getHeight() > 0) {
            final int adWidth = DimensionUtils.dp2px(context, this.adSize.getWidth());
            final int adHeight = DimensionUtils.dp2px(context, this.adSize.getHeight());
            this.container.addView(this.webFrame, adWidth, adHeight);
        } else {
            this.container.addView(this.webFrame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // The template name labels every report from this view; it stays null when adInfo is null,
        // unless setTemplateName sets it.
        if (adInfo != null) {
            this.templateName = AdTemplateUtils.templateNameOf(AdTemplateUtils.resolveAdType(adInfo.getTemplate()));
        }
    }

    @Override
    public boolean handle(AdWidgetEvent event, JSONObject data) {
        switch (event.getName()) {
            case "ad_ready":
                onRenderSuccess();
                break;
            case "ad_load_failed":
                // A page-reported load failure always uses the fixed web-load-failed code,
                // whatever data the page sent.
                AdErrorCode errorCode = AdErrorCode.AD_WEB_LOAD_FAILED;
                onWebLoadFailed(errorCode.code, errorCode.message);
                break;
            case "ad_impression":
                notifyAdShow();
                break;
            case "ad_clicked":
                notifyAdClicked(event.getData());
                break;
            case "ad_close":
                notifyAdClose();
                break;
            default:
                KlevinLog.debug(TAG, "unknown events: " + event.getName());
                return false;
        }
        return true;
    }

    @Override
    public View getWebView() {
        return webContainer != null ? webContainer.getWebView() : null;
    }

    @Override
    public void onLayout() {
        if (webContainer != null && webContainer.getWebView() != null) {
            View webview = webContainer.getWebView();
            int width = webview.getMeasuredWidth();
            KlevinLog.debug(TAG, "onLayout, getMeasuredWidth = " + width
                    + ", getMeasuredHeight = " + webview.getMeasuredHeight() + ", webview width: " + measuredWidth);

            KlevinLog.debug(TAG, "onLayout, getWidth = " + webview.getWidth()
                    + ", getHeight = " + webview.getHeight());

            // On first layout after layoutWebView with no ad size, measuredWidth is -1, so a real
            // width such as 1080 triggers the first measurement here.
            if (width != measuredWidth) {
                measuredWidth = width;
                requestMeasure();
            }
            if (renderWidth > 0 && renderHeight > 0) {
                applySize(renderWidth, renderHeight);
            }
        }
    }

    @Override
    public boolean jumpToAdDetailPage() {
        if (!hasVideo()) {
            return false;
        }

        if (videoView == null || videoView.getView() == null) {
            KlevinLog.warn(TAG, "jumpToAdDetailPage failed, video view is null");
            return false;
        }
        return videoView != null && videoView.openDetailPage();
    }

    public void setTemplateName(String name) {
        this.templateName = name;
    }

    @Override
    public void setTemplate(String template) {
        this.template = template;
    }

    @Override
    public VideoAdView getVideoView() {
        return videoView;
    }

    @Override
    public void setEventListener(AdEventListener listener) {
        this.adEventListener = listener;
    }

    @Override
    public void setSizeListener(AdSizeListener listener) {
        this.sizeListener = listener;
    }

    public PooledWebView getWebAdContainer() {
        return webContainer;
    }

    @Override
    public void setWebAdCallback(EventCallback callback) {
        webAdCallback = callback;
    }

    /**
     * Turning this off stops both requestMeasure and onAdMeasured, so the current size stays
     * fixed.
     */
    public void setMeasureEnabled(boolean enabled) {
        measureEnabled = enabled;
    }

    /**
     * Reuses the view's existing FrameLayout params when present, so that other settings on them
     * are kept, and changes only size and margins.
     */
    private void setVideoViewPosition(int left, int top, int width, int height) {
        if (videoView == null) {
            KlevinLog.error(TAG, "setVideoViewPosition failed, video view is null");
            return;
        }
        KlevinLog.debug(TAG, "setVideoViewPosition left: " + left
                + ", top: " + top + ", width: " + width + ", height: " + height);
        View view = videoView.getView();
        FrameLayout.LayoutParams vlp;
        if (view != null
                && view.getLayoutParams() != null
                && view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            vlp = (FrameLayout.LayoutParams) view.getLayoutParams();
            vlp.width = width;
            vlp.height = height;
        } else {
            vlp = new FrameLayout.LayoutParams(width, height);
        }
        vlp.leftMargin = left;
        vlp.topMargin = top;
        view.setLayoutParams(vlp);
    }

    /**
     * Receives the page's main media rectangle in dp and places the native player over it. Calls
     * for non-video ads or before the presenter exists do nothing.
     */
    void onMainResourceMeasured(float left, float top, float width, float height) {
        if (!hasVideo()) {
            return;
        }
        if (videoView == null) {
            KlevinLog.error(TAG, "onMainResourceMeasured video player is null");
            return;
        }
        KlevinLog.debug(TAG, "onMainResourceMeasured left: "
                + left + ", top: " + top + ", width: " + width + ", height: " + height);

        // A negative offset or an empty size means the page has no usable media area yet, so the
        // player is neither built nor moved.
        if (left < 0 || top < 0 || width <= 0 || height <= 0) {
            return;
        }
        int leftPx = DimensionUtils.dp2px(context, left);
        int topPx = DimensionUtils.dp2px(context, top);
        // Size uses the exact density product rounded up, so the player covers the whole area:
        // 100.5 dp at density 2.75 is 276.375 px, which becomes 277.
        int widthPx = (int) Math.ceil(WebAdView.dpToPx(context, width));
        int heightPx = (int) Math.ceil(WebAdView.dpToPx(context, height));

        // The first valid rectangle builds the player, adds it on top of the web view in the frame
        // and starts playback; later rectangles only reposition it.
        if (!videoAttached) {
            // 初始化视频播放器的宽高
            videoView.buildVideoView(leftPx, topPx, widthPx, heightPx);

            View view = videoView.getView();
            FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(widthPx, heightPx);
            vlp.topMargin = topPx;
            vlp.leftMargin = leftPx;
            webFrame.addView(view, vlp);
            videoAttached = true;

            videoView.play();
        } else {
            setVideoViewPosition(leftPx, topPx, widthPx, heightPx);
        }
    }

    /**
     * Returns dp multiplied by display density as a float, with no rounding, so callers choose how
     * to round.
     */
    private static float dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /**
     * Applies the content height (in dp) that the page reported. Non-positive heights and disabled
     * measuring are ignored.
     */
    private void onAdMeasured(float height) {
        if (height <= 0) {
            return;
        }
        if (!measureEnabled) {
            return;
        }
        KlevinLog.debug(TAG, "onAdMeasured height: " + height + ", adSize: " + adSize);
        // With no fixed ad size, the view keeps its current pixel width and takes the page height.
        if (adSize == null) {
            if (webContainer == null || webContainer.getWebView() == null
                    || container == null) {
                return;
            }
            View view = webContainer.getWebView();
            int newHeight = DimensionUtils.dp2px(context.getApplicationContext(), height);
            ViewGroup.LayoutParams lp = view.getLayoutParams();

            int width = view.getWidth();
            int originHeight = view.getHeight();
            KlevinLog.debug(TAG, "onAdMeasured originHeight: " + originHeight + ", newHeight: " + newHeight);
            // Resizing happens only when the height really changes, for example 250 dp at density
            // 3 gives 750 px against a current height of 600; equal heights avoid a layout loop
            // with onLayout.
            if (originHeight != newHeight) {
                // Width is converted px to dp and back through applyAdSize, so renderWidth may
                // differ slightly from the width used for the view itself; both values are also
                // clamped to the screen.
                AdSize newSize = new AdSize(DimensionUtils.px2dp(context.getApplicationContext(), width), height);
                applyAdSize(newSize);
                lp.width = width;
                lp.height = renderHeight;

                KlevinLog.debug(TAG, "onAdMeasured newSize: " + renderWidth + "x" + renderHeight);
                view.setLayoutParams(lp);
                applySize(renderWidth, renderHeight);
            }
        } else {
            adjustViewToAutoHeight(height);
        }
    }

    @Override
    public void onEvent(long timeStamp, long currentEvent, long lastEvent, int state, String info) {
        // 渲染超时
        EventCallback callback = webAdCallback;
        if (callback != null) {
            callback.onEvent(timeStamp, currentEvent, lastEvent, state, info);
        }
        String param = createReportParams().toString();
        AdErrorCode errorCode = AdErrorCode.AD_WEB_RENDER_TIMEOUT;
        LogReporter.logEvent(templateName, adInfo.getRequestId(), "ad_web_error", errorCode.code, errorCode.message, param, 0, "", "error", adInfo.getPosition(), 0);
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        released = true;

        if (container != null && webFrame != null) {
            container.removeView(webFrame);
        }
        if (webFrame != null) {
            webFrame.removeAllViews();
            webFrame = null;
        }

        // Dropping pending posts stops queued measurement tasks from touching views that are being
        // taken apart.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
        measureTask = null;

        // Callbacks and JS handlers are cleared before the web view goes back to the pool, so its
        // next user does not call into this object.
        if (webContainer != null) {
            webContainer.setViewCallback(null);
            webContainer.setInnerWebViewListener(null);
            webContainer.getJsBridge().unregisterHandler(EventsHandler.getHandlerName());
            webContainer.getJsBridge().removeAllHandlers();
            WebViewManager.getInstance().releaseWebView(webContainer);
            webContainer = null;
        }
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        if (timer != null) {
            timer.release();
            timer = null;
        }

        webListener = null;
        innerListener = null;
    }

    @Override
    public void setRenderTimeout(long timeout) {
        this.renderTimeout = timeout;
    }

    @Override
    public void onTemplateSourceReady(String path) {
        this.templatePath = path;
        loadTemplateContent(this.templatePath);
    }

    @Override
    public void loadHtml() {
        if (dataLoaded) {
            return;
        }
        if (webContainer != null) {
            String htmlContent = buildHtml();
            // The HTML is loaded as a string with an empty base URL; its resources are then served
            // through the interceptors set in initWebView.
            webContainer.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", null);
            KlevinLog.debug(TAG, "webview load data");
            adInfo.getAdStat().getWebAdStat().setLoadStartTime(System.currentTimeMillis());
            dataLoaded = true;
            // The timer is created only after loading starts, so the timeout covers the time from
            // load to ad_ready or failure.
            if (renderTimeout > 0) {
                timer = new WebViewTimer(this, renderTimeout);
                timer.start();
            }
        }
    }

    /**
     * Takes a web view from the pool, records creation timings around that call and registers the
     * bridge handlers the template calls. It returns false only when the pool gives no web view.
     */
    private boolean initWebView() {
        WebResourceInterceptorList interceptors = new WebResourceInterceptorList();
        interceptors.addResourceInterceptor(new CreativeResourceInterceptor(adInfo));
        interceptors.addResourceInterceptor(new CardIconInterceptor(adInfo));
        interceptors.addResourceInterceptor(new JsBridgeResourceInterceptor());

        adInfo.getAdStat().getWebAdStat().setWebViewCreateStartTime(System.currentTimeMillis());
        this.webContainer = WebViewManager.getInstance().obtainWebView(context);
        if (webContainer == null) {
            return false;
        }
        // A pooled web view may still carry an events handler from an earlier user, so it is
        // unregistered before this view's handler is registered.
        webContainer.getJsBridge().unregisterHandler(EventsHandler.getHandlerName());
        webContainer.getJsBridge().registerHandler(EventsHandler.getHandlerName(), new EventsHandler(this));
        webContainer.setViewCallback(this);
        webListener = new ForwardingWebListener();
        webContainer.setInnerWebViewListener(webListener);

        // Wide viewport is turned off so the page lays out at the view's own width, which the
        // measurement logic depends on.
        webContainer.getWebSettings().setUseWideViewPort(false);
        webContainer.setResourceInterceptor(interceptors);
        adInfo.getAdStat().getWebAdStat().setWebViewCreateEndTime(System.currentTimeMillis());
        int orientation = this.context.getResources().getConfiguration().orientation;
        // The init handler receives the current screen orientation as read when the web view is
        // set up.
        webContainer.getJsBridge().registerHandler("klevin_init",
                new InitHandler(true, true, orientation));
        webContainer.getJsBridge().registerHandler("klevin_report", new WebReportHandler(adInfo));
        webContainer.getJsBridge().registerHandler("klevin_performance", new PerformanceHandler(adInfo, this));
        webContainer.getJsBridge().registerHandler("klevin_is_app_installed", new IsAppInstalledHandler(adInfo));
        webContainer.getJsBridge().registerHandler("klevin_is_videoAd", new IsVideoAdHandler(adInfo));
        return true;
    }

    /**
     * Returns false when no web view is available; the video presenter is prepared only for ads
     * that carry video info.
     */
    public boolean loadWebAd() {
        if (!initWebView()) {
            return false;
        }

        if (hasVideo()) {
            initVideoPlayer();
        }
        return true;
    }

    /**
     * Builds the page as: the bridge script from assets inlined (when the asset is non-empty),
     * then a script tag for the configured bridge URL, then the template. An empty template is
     * logged but still produces a page holding only the scripts.
     */
    private String buildHtml() {
        StringBuilder htmlContent = new StringBuilder();
        String localJs = AssetReader.readAsset(this.context, "klevin/WebViewJavascriptBridge.js");
        if (!TextUtils.isEmpty(localJs)) {
            htmlContent.append(String.format("<script>%s</script>\n", localJs));
        }
        ConfigStore configStore = ServiceRouter.getInstance().getService(ConfigStore.class);
        // With no config service, the script src becomes the literal text "null".
        htmlContent.append("<script src=\"" + (configStore != null ? configStore.getString("jsbridge_url") : null) + "\"></script>\n");
        if (!TextUtils.isEmpty(template)) {
            htmlContent.append(template);
        } else {
            KlevinLog.error(TAG, "web template is empty");
        }
        return htmlContent.toString();
    }

    private boolean hasVideo() {
        return adInfo != null && adInfo.getVideoInfo() != null;
    }

    /**
     * Creates the video presenter and gives it the frame as parent. The player view is added to
     * the frame later, in onMainResourceMeasured.
     */
    private void initVideoPlayer() {
        if (!hasVideo()) {
            return;
        }

        if (adInfo.getVideoInfo() == null) {
            return;
        }
        NativeVideoAdPresenter presenter = new NativeVideoAdPresenter();
        presenter.setReportModule(templateName);
        // 未缓存到本地的视频在线播放（经 ResourceListener 交给播放器）
        presenter.setDownloadEnabled(true);
        videoView = presenter;
        presenter.setup(context, adInfo, webFrame);
    }

    private void notifyAdShow() {
        if (adEventListener != null) {
            adEventListener.onAdShow();
        }
    }

    private void notifyAdClose() {
        if (adEventListener != null) {
            adEventListener.onAdClose();
        }
    }

    private void notifyAdClicked(JSONObject data) {
        // The click area defaults to 0 when the page sends none or the value is not an int, and
        // the listener is still notified.
        if (adEventListener != null) {
            int area = 0;
            if (data != null && data.has("click_area")) {
                try {
                    area = data.getInt("click_area");
                } catch (JSONException e) {
                    KlevinLog.debug(TAG, "onAdClicked get click_area failed, JSONException: " + e.getMessage(), e);
                    e.printStackTrace();
                }
            }
            adEventListener.onAdClick(area);
        }
    }

    /**
     * Marks the render as failed so that a later ad_ready is ignored. It hides the web view, tells
     * the timer and listener, drops the video player and logs the failure.
     */
    private void onWebLoadFailed(int code, String message) {
        renderFailed = true;
        adInfo.getAdStat().getWebAdStat().setRenderEndTime(System.currentTimeMillis());
        if (this.webContainer != null && this.webContainer.getWebView() != null) {
            this.webContainer.getWebView().setVisibility(View.GONE);
        }
        if (timer != null) {
            timer.onRenderFailed();
        }
        if (adEventListener != null) {
            adEventListener.onAdError(code, message);
        }
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        String param = createReportParams().toString();
        AdErrorCode errorCode = AdErrorCode.AD_WEB_LOAD_FAILED;
        LogReporter.logEvent(templateName, adInfo.getRequestId(), "ad_web_error", errorCode.code, errorCode.message, param, 0, "", "error", adInfo.getPosition(), 0);
    }

    private void onRenderSuccess() {
        // Runs at most once and never after a failure. Order matters: the web view must be added
        // and renderWidth set before requestMeasure can post.
        if (!renderSuccess && !renderFailed) {
            adInfo.getAdStat().getWebAdStat().setRenderEndTime(System.currentTimeMillis());
            renderSuccess = true;

            layoutWebView();
            requestMeasure();
            notifyAdRendered();
            if (timer != null) {
                timer.onRenderSuccess();
            }
        }
    }

    /**
     * Adds the web view to the frame at the computed render size; with no ad size both values are
     * -1, which means MATCH_PARENT.
     */
    private void layoutWebView() {
        if (adSize != null) {
            applyAdSize(adSize);
        } else {
            applyAdSize(new AdSize(-1.0F, -1.0F));
        }
        FrameLayout.LayoutParams wlp = new FrameLayout.LayoutParams(renderWidth, renderHeight);
        KlevinLog.debug(TAG, "WebAdView renderSuccess, size: " + renderWidth + " x " + renderHeight);
        webFrame.addView(webContainer.getWebView(), wlp);
        adInfo.getAdStat().getWebAdStat().setWebViewAddedTime(System.currentTimeMillis());

        // Seeding measuredWidth with renderWidth lets a fixed-size ad be measured at once; an
        // unsized ad (-1) waits until onLayout sees its real width.
        measuredWidth = renderWidth;
    }

    /**
     * Schedules measureHtmlAd on the main thread only after render success and with a known
     * positive width.
     */
    private void requestMeasure() {
        if (!measureEnabled) {
            return;
        }
        KlevinLog.debug(TAG, "callJsMeasureHeight, renderSuccess: " + renderSuccess + ", width: " + measuredWidth);
        if (renderSuccess && measuredWidth > 0) {
            mainHandler.post(measureTask);
        }
    }

    /**
     * Asks the page for two measurements at the current width in dp: the full ad height, then the
     * main media rectangle. Each answer is handed back to the main thread.
     */
    private void measureHtmlAd() {
        if (webContainer != null) {
            KlevinLog.debug(TAG, "measureHtmlAd");
            JSONObject params = new JSONObject();
            if (webContainer.getWebView() != null) {
                try {
                    // A fixed ad size sends its declared dp width; otherwise the measured px width
                    // is converted, for example 1080 px at density 3 becomes 360 dp.
                    if (adSize != null) {
                        params.put("width", adSize.getWidth());
                    } else {
                        int measuredWidth = webContainer.getWebView().getMeasuredWidth();
                        params.put("width", DimensionUtils.px2dp(context, measuredWidth));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            webContainer.getJsBridge().callHandler("klevin_measure_ad", params, new JsResultHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    if (result != null) {
                        // optDouble yields NaN when the key is missing or not numeric, which is
                        // the only failure case checked here.
                        final double height = result.optDouble("height");
                        if (Double.isNaN(height)) {
                            KlevinLog.error(TAG, "measure ad failed, height not a double");
                        } else {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        WebAdView.this.onAdMeasured((float) height);
                                    } catch (Throwable tr) {
                                        KlevinManager.reportException(tr);
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(String error) {
                    KlevinLog.error(TAG, "measure ad failed");
                }
            });

            webContainer.getJsBridge().callHandler("klevin_measure_main_resource", params, new JsResultHandler() {
                @Override
                public void onSuccess(JSONObject result) {
                    if (result == null) {
                        KlevinLog.error(TAG, "measure ad main resource failed");
                        return;
                    }
                    // The rectangle matters only for video ads; all four values must be numbers
                    // before the player is placed.
                    if (!hasVideo()) {
                        return;
                    }
                    final double left = result.optDouble("left");
                    final double top = result.optDouble("top");
                    final double width = result.optDouble("width");
                    final double height = result.optDouble("height");
                    if (Double.isNaN(left) || Double.isNaN(top) || Double.isNaN(width) || Double.isNaN(height)) {
                        KlevinLog.error(TAG, "measure main resource failed, left: " + left
                                + ", top: " + top + ", width: " + width + ", height: " + height);
                    } else {
                        // 切换到主线程处理
                        MainThreadRunner.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    WebAdView.this.onMainResourceMeasured((float) left, (float) top, (float) width, (float) height);
                                } catch (Throwable tr) {
                                    KlevinManager.reportException(tr);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(String error) {
                    KlevinLog.error(TAG, "measure ad main resource failed: ");
                }
            });
        }
    }

    /**
     * Skips work when the size equals the last one applied, so repeated layouts do not keep
     * notifying the size listener.
     */
    private void applySize(int width, int height) {
        if (width != lastWidth || height != lastHeight) {
            setFrameSize(width, height);
            notifySizeChanged(width, height);
            lastWidth = width;
            lastHeight = height;
        }
    }

    /**
     * Edits the frame's existing params in place when it has them, so the container-specific
     * layout settings are kept.
     */
    private void setFrameSize(int width, int height) {
        if (webFrame == null) {
            return;
        }
        ViewGroup.LayoutParams lp = webFrame.getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
        } else {
            lp = new ViewGroup.LayoutParams(width, height);
        }
        webFrame.setLayoutParams(lp);
    }

    /**
     * Converts a dp ad size into renderWidth and renderHeight in px. A non-positive side becomes
     * -1, which means match parent.
     */
    private void applyAdSize(AdSize adSize) {
        if (adSize == null) {
            return;
        }
        if (adSize.getWidth() <= 0) {
            KlevinLog.debug(TAG, "calculateAdSizeInPixel adsize.width < 0");
        }
        if (adSize.getHeight() <= 0) {
            KlevinLog.debug(TAG, "calculateAdSizeInPixel adsize.height < 0");
        }

        // Example: 400x700 dp at density 3 gives 1200x2100 px; on a 1080x1920 screen these are
        // clamped to 1080x1920. A value of -1 is never clamped.
        renderWidth = adSize.getWidth() > 0 ? DimensionUtils.dp2px(context.getApplicationContext(), adSize.getWidth()) : -1;
        renderHeight = adSize.getHeight() > 0 ? DimensionUtils.dp2px(context.getApplicationContext(), adSize.getHeight()) : -1;

        // clamp to screen size
        int maxWidth = ScreenUtils.getScreenWidth(context.getApplicationContext());
        int maxHeight = ScreenUtils.getScreenHeight(context.getApplicationContext());
        if (renderWidth > maxWidth) {
            renderWidth = maxWidth;
        }
        if (renderHeight > maxHeight) {
            renderHeight = maxHeight;
        }
    }

    private void notifySizeChanged(int width, int height) {
        if (sizeListener != null) {
            sizeListener.onSizeChanged(width, height);
        }
    }

    private void notifyAdRendered() {
        if (adEventListener != null) {
            adEventListener.onRenderSuccess();
        }
    }

    /**
     * For fixed-size ads, keeps the declared width and replaces the height with the page-reported
     * one.
     */
    private void adjustViewToAutoHeight(float newHeight) {
        if (webContainer == null || webContainer.getWebView() == null || adSize == null) {
            return;
        }
        ViewGroup.LayoutParams lp = webContainer.getWebView().getLayoutParams();
        if (lp == null) {
            return;
        }
        KlevinLog.debug(TAG, "adjustViewToAutoHeight adHeight: " + newHeight
                + ", width: " + adSize.getWidth() + ", height: " + adSize.getHeight());
        AdSize newSize = new AdSize(adSize.getWidth(), newHeight);
        applyAdSize(newSize);
        // Comparing against the current params height avoids a relayout when the page height has
        // not changed.
        if (lp.height != renderHeight) {
            lp.height = renderHeight;
            webContainer.getWebView().setLayoutParams(lp);
            applySize(renderWidth, renderHeight);
        }
    }

    @Override
    public void setRenderSize(AdSize adSize) {
        KlevinLog.debug(TAG, "setAdSize: " + adSize + ", mAdSize: " + this.adSize);
        if (adSize == this.adSize) {
            return;
        }
        this.adSize = adSize;
        applyAdSize(adSize);
        View view = getWebView();
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                lp.width = renderWidth;
                lp.height = renderHeight;
            } else {
                lp = new ViewGroup.LayoutParams(renderWidth, renderHeight);
            }
            view.setLayoutParams(lp);
        }
        requestMeasure();
    }

    @Override
    public void report(Map<String, Integer> timings, String message) {
        if (timings == null) {
            return;
        }
        WebAdStat stat = null;
        if (adInfo != null && adInfo.getAdStat() != null) {
            stat = adInfo.getAdStat().getWebAdStat();
        }
        int firstScreenTiming = getInt(timings, "h5_klevin_firstScreenTiming", -1);
        if (firstScreenTiming != -1 && stat != null) {
            stat.setFirstScreenTiming(firstScreenTiming);
        }
        int domParse = getInt(timings, "h5_klevin_domParse", -1);
        if (domParse != -1 && stat != null) {
            stat.setDomParseTime(domParse);
        }
    }

    /**
     * Returns defaultValue for a null map, an empty key, a missing key or a null value.
     */
    private static int getInt(Map<String, Integer> map, String key, int defaultValue) {
        if (map != null && !TextUtils.isEmpty(key) && map.containsKey(key)) {
            Integer value = map.get(key);
            if (value != null && value instanceof Integer) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * The listener installed on the pooled web view. Each callback is passed on to innerListener
     * when that field is non-null, and load errors and selected console messages are also
     * reported.
     */
    private class ForwardingWebListener implements InnerWebViewListener {
        private ForwardingWebListener() {
        }

        @Override
        public void onPageFinished(String url) {
            if (WebAdView.this.innerListener != null) {
                WebAdView.this.innerListener.onPageFinished(url);
            }
        }

        @Override
        public void onPageStarted(String url, Bitmap favicon) {
            if (WebAdView.this.innerListener != null) {
                WebAdView.this.innerListener.onPageStarted(url, favicon);
            }
        }

        @Override
        public void onOverrideUrlLoading(String url) {
            if (WebAdView.this.innerListener != null) {
                WebAdView.this.innerListener.onOverrideUrlLoading(url);
            }
        }

        @Override
        public void onProgressChanged(int newProgress) {
            if (WebAdView.this.innerListener != null) {
                WebAdView.this.innerListener.onProgressChanged(newProgress);
            }
        }

        @Override
        public void onReceivedError(int errorCode, String description, String failingUrl) {
            AdInfo info = WebAdView.this.adInfo;
            if (info != null) {
                String msg;
                KlevinLog.error(WebAdView.TAG, "webview receive error: " + errorCode + ", msg: " + description);
                ReportParams params = WebAdView.this.createReportParams();
                if (failingUrl != null) {
                    msg = failingUrl;
                } else {
                    msg = "";
                }
                String param = params.put("failing_url", msg).put("error", errorCode).put("description", description).toString();
                LogReporter.logEvent(
                        WebAdView.this.templateName,
                        WebAdView.this.adInfo.getRequestId(),
                        "ad_web_error",
                        errorCode,
                        description,
                        param,
                        0,
                        "",
                        "error",
                        WebAdView.this.adInfo.getPosition(),
                        0);
            }
            if (WebAdView.this.innerListener != null) {
                WebAdView.this.innerListener.onReceivedError(errorCode, description, failingUrl);
            }
        }

        @Override
        public void onConsoleMessage(ConsoleMessage msg) {
            // Only console messages that ConsoleMessageFilter accepts are reported, tagged with
            // level, text, source and line.
            if (ConsoleMessageFilter.shouldReport(msg) && WebAdView.this.adInfo != null) {
                KlevinLog.error(WebAdView.TAG, "web error: message: " + msg.message() + ", sourceId: " + msg.sourceId() + ", line: " + msg.lineNumber());
                ReportParams params = WebAdView.this.createReportParams();
                String param =
                        params.put("log_level", msg.messageLevel().name())
                                .put("message", msg.message())
                                .put("source_id", msg.sourceId())
                                .put("line_number", msg.lineNumber())
                                .toString();
                LogReporter.logEvent(
                        WebAdView.this.templateName,
                        WebAdView.this.adInfo.getRequestId(),
                        "ad_web_error",
                        AdErrorCode.AD_WEBVIEW_REPORT_ERROR.code,
                        AdErrorCode.AD_WEBVIEW_REPORT_ERROR.message,
                        param,
                        0,
                        "",
                        "error",
                        WebAdView.this.adInfo.getPosition(),
                        0);
            }
            if (WebAdView.this.innerListener != null) {
                WebAdView.this.innerListener.onConsoleMessage(msg);
            }
        }

        @Override
        public void onReceivedTitle(String title) {
            if (WebAdView.this.innerListener != null) {
                WebAdView.this.innerListener.onReceivedTitle(title);
            }
        }

        @Override
        public void onLeftApplication() {
            if (WebAdView.this.innerListener != null) {
                WebAdView.this.innerListener.onLeftApplication();
            }
        }

        @Override
        public boolean onShowFileChooser(ValueCallback<Uri[]> valueCallback, Intent intent) {
            if (WebAdView.this.innerListener != null) {
                return WebAdView.this.innerListener.onShowFileChooser(valueCallback, intent);
            }
            return false;
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, Intent intent) {
            if (WebAdView.this.innerListener != null) {
                WebAdView.this.innerListener.openFileChooser(valueCallback, intent);
            }
        }
    }

    /**
     * Adds the template_md5 field to the common ad parameters, using an empty string while the
     * template text has not loaded.
     */
    private ReportParams createReportParams() {
        ReportParams param = ReportParamsFactory.create(adInfo);
        String content = templateContent;
        param.put("template_md5", content == null ? "" : AdInfo.md5(content));
        return param;
    }

    /**
     * Reads the template file on a background thread and stores the text on the main thread. An
     * empty path loads nothing, and load errors are only printed or reported, leaving
     * templateContent unchanged.
     */
    private void loadTemplateContent(final String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        final String content = TemplateLoader.load(path);
                        // The field is written on the main thread, the same thread that reads it
                        // when building reports.
                        MainThreadRunner.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    WebAdView.this.templateContent = content;
                                } catch (Throwable th) {
                                    KlevinManager.reportException(th);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable th) {
                    KlevinManager.reportException(th);
                }
            }
        });
    }
}
