/*
 * Loads banner-style ads for the mediation layer through MBridge SDK handlers. There are three
 * paths: a banner view, a template native ad, and a self-rendered native ad. realLoader stores the
 * context, slot and bridge in outer fields that each inner ad object reads when it is built, then
 * picks a path from the slot's subtype and origin type. Each inner class extends
 * MediationBaseAdBridge. It loads by bid token when getAdm() is non-empty and by placement
 * otherwise, and reports through notifyAdSuccess or notifyAdFailed. It then answers host queries
 * by method code in call(). Destroying an ad posts the SDK release to the main thread.
 */
package com.bytedance.msdk.adapter.mintegral;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.JProtect;
import com.bytedance.sdk.openadsdk.mediation.MediationApiLog;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationAdLoaderImpl;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationBaseAdBridge;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationValueSetBuilder;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationValueUtil;
import com.mbridge.msdk.nativex.view.MBMediaView;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.MBNativeAdvancedHandler;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.NativeAdvancedAdListener;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.out.OnMBMediaViewListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The four fields below are filled by realLoader and read by the inner classes, whose constructors
 * pass the outer adSlot and gmBridge to super, so they must be set before any inner ad object is
 * created.
 */
public class MintegralBannerLoader extends MediationAdLoaderImpl {
    private MediationAdSlotValueSet adSlot;
    private Bridge gmBridge;
    /**
     * Only the banner path keeps its ad object in a field; the two native paths create theirs and
     * let it go once loading starts.
     */
    private MTBannerView bannerView;
    private Context context;


    /**
     * A null context or slot fails with 80001 before any field is written. Example: subtype 4 with
     * origin type 1 goes to the template path, 2 to the self-rendered path, and 3 fails. Any other
     * subtype, such as 1, loads a banner.
     */
    @Override
    public void realLoader(Context context, MediationAdSlotValueSet adSlot) {

        if (context == null || adSlot == null) {
            notifyAdFailed(80001, "context is null or adSlotValueSet is null");
            return;
        }
        this.context = context;
        this.adSlot = adSlot;
        // The bridge is fetched here, before any inner object is built, because every inner
        // constructor hands it to super.
        this.gmBridge = getGMBridge();
        int subType = adSlot.getAdSubType();
        //广告类型的校验，要求为Banner or NativeExpress
        if (subType == 4) {
            int type = adSlot.getOriginType();
            if (type == 1) {
                loadExpressNativeAd();
            } else if (type == 2) {
                loadNativeAd();
            } else {
                notifyAdFailed(80001, "渲染类型错误");
            }
        } else {
            bannerView = new MTBannerView();
            bannerView.loadAd();
        }


    }

    /**
     * 渲染类型，普通nativeAd
     */
    @JProtect
    private void loadNativeAd() {
        // The new object is not stored here; on a successful load it is passed to notifyAdSuccess.
        new MTNativeAd(context).startLoad();
    }

    /**
     * 新native ad
     */
    @JProtect
    private void loadExpressNativeAd() {
        // The template handler is built from an Activity, so a plain Context fails with 80001
        // before any handler exists.
        if (context instanceof Activity) {
            new MTExpressNativeAd((Activity) context).startLoad();
        } else {
            notifyAdFailed(80001, "需要Activity ,但传的是context");
        }

    }

    /**
     * Self-rendered native ad. The load yields a Campaign, bindCampaign pushes its fields to
     * mGMAd, and success is then reported. Later the host sends 8159 so registerView can attach
     * views and clicks, and 8109 to destroy.
     */
    class MTNativeAd extends MediationBaseAdBridge {
        Context context;
        MBNativeHandler nativeHandler;
        MBBidNativeHandler bidNativeHandler;
        Campaign campaign;
        List<View> clickViews;
        ViewGroup adContainer;
        MBMediaView mediaView;

        MTNativeAd(Context context) {
            super(adSlot, gmBridge);
            this.context = context;
        }

        /**
         * 加载原生广告
         */
        @JProtect
        void startLoad() {
            // bindCampaign and registerView repeat this emptiness test to pick a handler, so they
            // rely on getAdm() giving the same answer as it does here.
            String adm = MintegralBannerLoader.this.getAdm();
            if (!TextUtils.isEmpty(adm)) {
                loadBidAd(adm);
            } else {
                loadPlacementAd();
            }
        }

        @JProtect
        private void loadBidAd(String adm) {
            // Asks for a single ad with video allowed; the empty first argument and the network id
            // are passed as the properties key.
            Map<String, Object> map = MBNativeHandler.getNativeProperties("", MintegralBannerLoader.this.getAdnId());
            map.put("ad_num", 1);
            map.put("videoSupport", true);
            bidNativeHandler = new MBBidNativeHandler(map, context);
            bidNativeHandler.setAdListener(nativeAdListener);
            bidNativeHandler.bidLoad(adm);
        }

        @JProtect
        private void loadPlacementAd() {
            // Same properties as the bid path but on the plain handler; each instance sets only
            // one of nativeHandler and bidNativeHandler.
            Map<String, Object> map = MBNativeHandler.getNativeProperties("", MintegralBannerLoader.this.getAdnId());
            map.put("ad_num", 1);
            map.put("videoSupport", true);
            nativeHandler = new MBNativeHandler(map, context);
            nativeHandler.setAdListener(nativeAdListener);
            nativeHandler.load();
        }

        /**
         * One listener serves both handlers, so the callbacks cannot tell which load path produced
         * them.
         */
        NativeListener.NativeAdListener nativeAdListener = new NativeListener.NativeAdListener() {
            @JProtect
            @Override
            public void onAdLoaded(List<Campaign> list, int i) {
                // A null list, an empty list or a null first element all fail the load; any
                // campaigns after the first are ignored.
                if (null == list || list.size() <= 0 || null == list.get(0)) {
                    MintegralBannerLoader.this.notifyAdFailed(80001, "load成功，但list为空");
                    return;
                }
                // The campaign is stored and bound before success is reported, so the host already
                // holds the ad's fields when it hears of the load.
                campaign = list.get(0);
                bindCampaign(campaign);
                MintegralBannerLoader.this.notifyAdSuccess(MTNativeAd.this, mGMAd);
            }

            @JProtect
            @Override
            public void onAdLoadError(String msg) {
                MintegralBannerLoader.this.notifyAdFailed(80001, msg);
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {

            }

            @JProtect
            @Override
            public void onLoggingImpression(int i) {
                // Impressions are forwarded through mGMAd with code 1008, and dropped while mGMAd
                // is null.
                if (mGMAd != null) {
                    mGMAd.call(1008, null, Void.class);
                }
            }

            @JProtect
            @Override
            public void onAdClick(Campaign campaign) {
                // Clicks with a null campaign are dropped; others go to mGMAd as 1009.
                if (null == campaign) {
                    return;
                }
                if (mGMAd != null) {
                    mGMAd.call(1009, null, Void.class);
                }
            }
        };

        /**
         * Attaches the tracking listener to whichever handler loaded, then sends the campaign's
         * fields to mGMAd under numeric keys as one value set with call 8140.
         */
        private void bindCampaign(Campaign campaign) {
            if (!TextUtils.isEmpty(MintegralBannerLoader.this.getAdm())) {
                bidNativeHandler.setTrackingListener(trackingListener);
            } else {
                nativeHandler.setTrackingListener(trackingListener);
            }
            MediationValueSetBuilder builder = MediationValueSetBuilder.create();
            builder.add(8046, campaign.getAppDesc());
            builder.add(8045, campaign.getAppName());
            builder.add(8048, campaign.getIconUrl());
            builder.add(8050, campaign.getImageUrl());
            builder.add(8061, campaign.getAdCall());
            builder.add(8054, campaign.getPackageName());
            builder.add(8082, campaign.getRating());
            builder.add(8060, 5);
            builder.add(8049, campaign.getAppName());
            // The match is an exact, case-sensitive list lookup. Example: a call-to-action of
            // "install" sets 8059 to 4, while "Install" or "Open" sets it to 3.
            List<String> buttonTextList = new ArrayList<>();
            buttonTextList.add("安装");
            buttonTextList.add("立即下载");
            buttonTextList.add("立即安装");
            buttonTextList.add("下载");
            buttonTextList.add("install");
            builder.add(8059, buttonTextList.contains(campaign.getAdCall()) ? 4 : 3);
            // The same key is sent as true by the template ad's constructor.
            builder.add(8033, false);
            mGMAd.call(8140, builder.build(), Void.class);
        }

        /**
         * Codes 8121 and 8120 return readiness and the destroyed flag, and 8147 returns the
         * request id. Codes 8159 and 8109 do their work and then fall through, like unknown codes,
         * to checkClassType(cls).
         */
        @Override
        public <T> T call(int method, ValueSet valueSet, Class<T> cls) {
            if (method == 8121) {
                return (T) isReadyStatus();
            }
            if (method == 8120) {
                return (T) Boolean.valueOf(hasDestroyed());
            }
            if (method == 8159) {
                Activity activity = valueSet.objectValue(20033, Activity.class);
                ViewGroup container = valueSet.objectValue(8067, ViewGroup.class);
                List clickViewList = valueSet.objectValue(8068, List.class);
                List creativeViewList = valueSet.objectValue(8069, List.class);
                List dislikeViewList = valueSet.objectValue(8070, List.class);
                Bridge bridge = valueSet.objectValue(8071, Bridge.class);
                // The binder comes from the bridge in the value set; registerView reads its
                // mediaViewId to find the video holder.
                MediationViewBinder binder = Utils.buildViewBinder(bridge);
                registerView(container, clickViewList, creativeViewList, binder);
            } else if (method == 8109) {
                onDestroy();
            } else if (method == 8147) {
                return (T) fetchRequestId();
            }
            return MediationValueUtil.checkClassType(cls);
        }

        /**
         * Returns an empty string while nativeHandler is null.
         */
        private String fetchRequestId() {
            String id = "";
            if (nativeHandler != null) {
                id = nativeHandler.getRequestId();
            }
            return id;
        }

        /**
         * volatile, so a flag set by onDestroy on one thread is seen by hasDestroyed on another.
         */
        private volatile boolean destroyed = false;

        @Override
        public ValueSet values() {
            return null;
        }

        @Override
        public boolean hasDestroyed() {
            return destroyed;
        }

        /**
         * 绑定交互
         */
        @JProtect
        public void registerView(final ViewGroup container, List<View> clickViewList, List<View> creativeViewList, MediationViewBinder mediationViewBinder) {
            // Click targets are collected in this order: the media holder, the caller's click
            // views, the creative views, then the media view itself. The media view and the
            // ad-choice badge are made only when a campaign has loaded. Without one, just the
            // caller's lists are registered.
            adContainer = container;
            this.clickViews = new ArrayList<>();
            if (campaign != null) {
                mediaView = new MBMediaView(context);
                mediaView.setProgressVisibility(true);
                mediaView.setSoundIndicatorVisibility(true);
                // Sound starts on unless the slot asks for muted playback.
                mediaView.setVideoSoundOnOff(!adSlot.isMuted());
                mediaView.setIsAllowFullScreen(false);
                mediaView.setAllowVideoRefresh(false);
                mediaView.setAllowLoopPlay(false);
                mediaView.setOnMediaViewListener(mediaViewListener);
                //adchoice
                MBAdChoice adChoice = new MBAdChoice(context);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // A zero size from the campaign keeps WRAP_CONTENT for that dimension.
                if (campaign.getAdchoiceSizeHeight() != 0) {
                    layoutParams.height = campaign.getAdchoiceSizeHeight();
                }
                if (campaign.getAdchoiceSizeWidth() != 0) {
                    layoutParams.width = campaign.getAdchoiceSizeWidth();
                }
                layoutParams.rightMargin = 8;
                layoutParams.topMargin = 8;
                layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                adChoice.setCampaign(campaign);
                adChoice.setId(R.id.tt_mediation_mtg_ad_choice);
                // At most one existing MBAdChoice child is removed before the new one is added, so
                // calling registerView again on the same container does not stack badges.
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child instanceof MBAdChoice) {
                        container.removeViewInLayout(child);
                        break;
                    }
                }
                container.addView(adChoice, layoutParams);
                // The holder is located by the binder's id and cleared, so a media view from an
                // earlier registration is replaced rather than kept alongside.
                ViewGroup mediaViewNative = container.findViewById(mediationViewBinder.mediaViewId);
                if (mediaViewNative != null) {
                    mediaViewNative.removeAllViews();
                    mediaViewNative.addView(mediaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                clickViews.add(mediaViewNative);
                mediaView.setNativeAd(campaign);
            }
            if (clickViewList != null) {
                clickViews.addAll(clickViewList);
            }
            if (creativeViewList != null) {
                clickViews.addAll(creativeViewList);
            }
            if (mediaView != null) {
                clickViews.add(mediaView);
            }
            // Views are registered on the handler chosen by the same token test used for loading;
            // nothing is registered if that handler is null.
            if (!TextUtils.isEmpty(MintegralBannerLoader.this.getAdm())) {
                if (bidNativeHandler != null) {
                    bidNativeHandler.registerView(container, clickViews, campaign);
                }
            } else {
                if (nativeHandler != null) {
                    nativeHandler.registerView(container, clickViews, campaign);
                }
            }

        }

        /**
         * The flag flips at once so hasDestroyed reports true right away. The SDK teardown is
         * posted to the main looper, so it runs on the UI thread whichever thread called.
         * Listeners are detached before each release.
         */
        @Override
        public void onDestroy() {
            destroyed = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (nativeHandler != null) {
                        nativeHandler.setTrackingListener(null);
                        nativeHandler.setAdListener(null);
                        nativeHandler.release();
                    }
                    if (bidNativeHandler != null) {
                        bidNativeHandler.setTrackingListener(null);
                        bidNativeHandler.setAdListener(null);
                        bidNativeHandler.bidRelease();
                    }
                    if (mediaView != null) {
                        mediaView.destory();
                    }

                }
            });
        }

        /**
         * Download and redirection events are only logged; returning false from
         * onInterceptDefaultLoadingDialog declines to intercept the default loading dialog.
         */
        NativeListener.NativeTrackingListener trackingListener = new NativeListener.NativeTrackingListener() {
            @Override
            public void onDownloadStart(Campaign campaign) {
                MediationApiLog.i("pro", "start---");
            }

            @Override
            public void onDownloadFinish(Campaign campaign) {
                MediationApiLog.i("pro", "finish---");
            }

            @Override
            public void onDownloadProgress(int progress) {
                MediationApiLog.i("pro", "progress----" + progress);
            }

            @Override
            public void onDismissLoading(Campaign campaign) {

            }

            @Override
            public void onShowLoading(Campaign campaign) {

            }

            @Override
            public void onStartRedirection(Campaign campaign, String s) {
                MediationApiLog.i("pro", "onStartRedirection---");
            }

            @Override
            public void onFinishRedirection(Campaign campaign, String url) {
                MediationApiLog.i("pro", "onFinishRedirection---" + url);
            }

            @Override
            public void onRedirectionFailed(Campaign campaign, String s) {
                MediationApiLog.i("pro", "onRedirectionFailed---");
            }

            @Override
            public boolean onInterceptDefaultLoadingDialog() {
                return false;
            }
        };

        /**
         * Only video clicks are forwarded, as 1009; the other media view events are ignored.
         */
        OnMBMediaViewListener mediaViewListener = new OnMBMediaViewListener() {
            @JProtect
            @Override
            public void onVideoAdClicked(Campaign campaign) {
                if (mGMAd != null) {
                    mGMAd.call(1009, null, Void.class);
                }
            }

            @JProtect
            @Override
            public void onVideoStart() {

            }

            @Override
            public void onFinishRedirection(Campaign campaign, String s) {

            }

            @Override
            public void onStartRedirection(Campaign campaign, String s) {

            }

            @Override
            public void onRedirectionFailed(Campaign campaign, String s) {

            }

            @Override
            public void onEnterFullscreen() {

            }

            @Override
            public void onExitFullscreen() {

            }
        };


    }

    /**
     * Banner ad built on MBBannerView. The loaded flag lets only the first load result reach the
     * host, and the view is handed out through call code 6081.
     */
    class MTBannerView extends MediationBaseAdBridge {
        private MBBannerView mbBannerView;
        /**
         * Set by the first success or failure callback; later load callbacks are then ignored.
         */
        private AtomicBoolean loaded = new AtomicBoolean(false);

        MTBannerView() {
            super(adSlot, gmBridge);
            loaded.set(false);
        }

        @JProtect
        public void loadAd() {
            mbBannerView = new MBBannerView(MintegralBannerLoader.this.context);
            // The banner is initialised with the size chosen from the slot, an empty first id and
            // the network id.
            mbBannerView.init(buildBannerSize(), "", MintegralBannerLoader.this.getAdnId());
            int[] size = buildBannerPixelSize();
            // Pixel layout params are set before loading, so the view has a size when the host
            // adds it.
            mbBannerView.setLayoutParams(new ViewGroup.LayoutParams(size[0], size[1]));
            mbBannerView.setAllowShowCloseBtn(adSlot.isAllowShowCloseBtn());
            // A refresh time of 0 is passed, so no refresh interval is set here.
            mbBannerView.setRefreshTime(0);
            mbBannerView.setBannerAdListener(bannerListener);
            String adm = MintegralBannerLoader.this.getAdm();
            // A non-empty token loads the bid response; otherwise the placement is loaded
            // directly.
            if (!TextUtils.isEmpty(adm)) {
                mbBannerView.loadFromBid(adm);
            } else {
                mbBannerView.load();
            }
        }

        /**
         * Both slot dimensions must be positive to pass them through. Example: 320x50 gives
         * BannerSize(5, 320, 50); 0x50 or 320x0 gives BannerSize(4, 0, 0).
         */
        private BannerSize buildBannerSize() {
            BannerSize bannerSize;
            if (adSlot.getWidth() > 0 && adSlot.getHeight() > 0) {
                bannerSize = new BannerSize(5, adSlot.getWidth(), adSlot.getHeight());
            } else {
                bannerSize = new BannerSize(4, 0, 0);
            }
            return bannerSize;
        }

        /**
         * Defaults to a 320:50 strip across the screen width, falling back to 1080 without a
         * context. Multiplication comes before the integer division. Example: width 1080 gives
         * 54000 / 320 = 168. A slot of 600x100 replaces both values.
         */
        private int[] buildBannerPixelSize() {
            int width = 1080;
            if (MintegralBannerLoader.this.context != null) {
                width = MintegralBannerLoader.this.context.getResources().getDisplayMetrics().widthPixels;
            }

            int height = width * 50 / 320;
            if (adSlot.getWidth() > 0 && adSlot.getHeight() > 0) {
                width = adSlot.getWidth();
                height = adSlot.getHeight();
            }

            return new int[]{width, height};
        }

        /**
         * Same dispatch as the native ad, plus 6081, which returns the banner view for the host to
         * place.
         */
        @Override
        public <T> T call(int method, ValueSet valueSet, Class<T> cls) {
            if (method == 6081) {
                return (T) getAdView();
            }
            if (method == 8121) {
                return (T) isReadyStatus();
            }
            if (method == 8120) {
                return (T) Boolean.valueOf(hasDestroyed());
            }
            if (method == 8109) {
                onDestroy();
            } else if (method == 8147) {
                return (T) getReqId();
            }
            return MediationValueUtil.checkClassType(cls);
        }

        @JProtect
        public View getAdView() {
            // Returns null until loadAd has created the view.
            if (mbBannerView != null) {
                return mbBannerView;
            }
            return null;
        }

        public String getReqId() {
            String id = "";
            // An empty string is returned before the view exists.
            if (mbBannerView != null) {
                id = mbBannerView.getRequestId();
            }
            return id;
        }

        @Override
        public ValueSet values() {
            return null;
        }

        private volatile boolean destroyed = false;

        @Override
        public boolean hasDestroyed() {
            return destroyed;
        }

        BannerAdListener bannerListener = new BannerAdListener() {
            @JProtect
            @Override
            public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                // Success is reported only while no earlier result has been seen; the flag is set
                // after notifying.
                if (!loaded.get()) {
                    MintegralBannerLoader.this.notifyAdSuccess(MTBannerView.this, mGMAd);
                    loaded.set(true);
                }
            }

            @JProtect
            @Override
            public void onLoadFailed(MBridgeIds mBridgeIds, String msg) {
                // Here the flag is set before notifying, so a success arriving after a failure is
                // ignored.
                if (!loaded.get()) {
                    loaded.set(true);
                    MintegralBannerLoader.this.notifyAdFailed(80001, msg);
                }
            }

            @JProtect
            @Override
            public void onLogImpression(MBridgeIds mBridgeIds) {
                // Impressions and clicks go to mGMAd as 1008 and 1009, and are skipped while mGMAd
                // is null.
                if (mGMAd != null) {
                    mGMAd.call(1008, null, Void.class);
                }
            }

            @JProtect
            @Override
            public void onClick(MBridgeIds mBridgeIds) {
                if (mGMAd != null) {
                    mGMAd.call(1009, null, Void.class);
                }
            }

            @Override
            public void showFullScreen(MBridgeIds mBridgeIds) {

            }

            @Override
            public void closeFullScreen(MBridgeIds mBridgeIds) {

            }

            @JProtect
            @Override
            public void onCloseBanner(MBridgeIds mBridgeIds) {
                // Banner close is forwarded as 1014 and leaving the app as 1016.
                if (mGMAd != null) {
                    mGMAd.call(1014, null, Void.class);
                }
            }

            @JProtect
            @Override
            public void onLeaveApp(MBridgeIds mBridgeIds) {
                if (mGMAd != null) {
                    mGMAd.call(1016, null, Void.class);
                }
            }
        };


        @Override
        public void onDestroy() {
            // Release runs later on the main thread, but the outer context is cleared right away.
            // Code that reads it afterwards sees null; buildBannerPixelSize then falls back to
            // 1080.
            destroyed = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mbBannerView != null) {
                        mbBannerView.setBannerAdListener(null);
                        mbBannerView.release();
                    }
                }
            });
            MintegralBannerLoader.this.context = null;
        }
    }

    /**
     * 渲染类型，新native ad
     */
    class MTExpressNativeAd extends MediationBaseAdBridge {

        /**
         * volatile for the same reason as in the native ad; the initializer runs before the
         * constructor body.
         */
        private volatile boolean destroyed = false;

        /**
         * The constructor does all setup. It first pushes 8033 as true through 8140, then builds
         * the advanced handler from the Activity. The slot size is passed unchanged, even when
         * zero, and mute state 1 is used when muted, 2 otherwise. Nothing loads until startLoad.
         */
        MTExpressNativeAd(Activity activity) {
            super(adSlot, gmBridge);
            MediationValueSetBuilder builder = MediationValueSetBuilder.create();
            builder.add(8033, true);//是否模板类型的nativeAd，需要true
            mGMAd.call(8140, builder.build(), Void.class);
            advancedHandler = new MBNativeAdvancedHandler(activity, "", MintegralBannerLoader.this.getAdnId());
            int width = adSlot.getWidth();
            int height = adSlot.getHeight();
            advancedHandler.setNativeViewSize(width, height);
            advancedHandler.setPlayMuteState(adSlot.isMuted() ? 1 : 2);
            advancedHandler.setAdListener(new NativeAdvancedAdListener() {
                @Override
                public void onLoadSuccessed(MBridgeIds mBridgeIds) {
                    // A successful load goes through render, which reports success only if the
                    // handler yields a view group.
                    render();
                }

                @Override
                public void onLoadFailed(MBridgeIds mBridgeIds, String msg) {
                    // Load failures are reported straight away with 80001.
                    MintegralBannerLoader.this.notifyAdFailed(80001, msg);
                }

                @Override
                public void onLogImpression(MBridgeIds ids) {
                    // Impressions, clicks, closes and leave-app events are forwarded as 1008,
                    // 1009, 1014 and 1016 when mGMAd is set.
                    if (mGMAd != null) {
                        mGMAd.call(1008, null, Void.class);
                    }
                }

                @Override
                public void onClick(MBridgeIds mBridgeIds) {
                    if (mGMAd != null) {
                        mGMAd.call(1009, null, Void.class);
                    }

                }

                @Override
                public void showFullScreen(MBridgeIds mBridgeIds) {

                }

                @Override
                public void closeFullScreen(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onClose(MBridgeIds mBridgeIds) {
                    if (mGMAd != null) {
                        mGMAd.call(1014, null, Void.class);
                    }
                }

                @Override
                public void onLeaveApp(MBridgeIds mBridgeIds) {
                    if (mGMAd != null) {
                        mGMAd.call(1016, null, Void.class);
                    }
                }
            });
        }

        /**
         * Declared after the constructor but has no initializer, so the value assigned there is
         * kept.
         */
        MBNativeAdvancedHandler advancedHandler;

        /**
         * Mirrors the banner dispatch. 6081 returns the handler's view group, and 8121 uses the
         * overridden isReadyStatus below.
         */
        @Override
        public <T> T call(int method, ValueSet valueSet, Class<T> cls) {
            if (method == 6081) {
                return (T) getAdView();
            }
            if (method == 8121) {
                return (T) isReadyStatus();
            }
            if (method == 8120) {
                return (T) Boolean.valueOf(hasDestroyed());
            }
            if (method == 8109) {
                onDestroy();
            } else if (method == 8147) {
                return (T) getReqId();
            }
            return MediationValueUtil.checkClassType(cls);
        }

        @JProtect
        public View getAdView() {
            // Returns null if no handler exists; the view group comes from the handler.
            if (advancedHandler != null) {
                return advancedHandler.getAdViewGroup();
            }
            return null;
        }

        public String getReqId() {
            String id = "";
            // An empty string is returned while the handler is null.
            if (advancedHandler != null) {
                id = advancedHandler.getRequestId();
            }
            return id;
        }

        @Override
        public ValueSet values() {
            return null;
        }

        @Override
        public boolean hasDestroyed() {
            return destroyed;
        }

        /**
         * Chooses the token or direct load by the same getAdm() test as the other paths.
         */
        @JProtect
        void startLoad() {
            String adm = MintegralBannerLoader.this.getAdm();
            if (!TextUtils.isEmpty(adm)) {
                loadAdByToken(adm);
            } else {
                loadAdDirect();
            }
        }

        @JProtect
        private void loadAdByToken(String adm) {
            if (advancedHandler != null) {
                advancedHandler.loadByToken(adm);
            }
        }

        @JProtect
        private void loadAdDirect() {
            if (advancedHandler != null) {
                advancedHandler.load();
            }

        }

        /**
         * With a token, readiness is checked against that token; without one, the plain isReady()
         * is used. A null handler is always not ready.
         */
        @Override
        public MediationConstant.AdIsReadyStatus isReadyStatus() {
            String adm = MintegralBannerLoader.this.getAdm();
            if (!TextUtils.isEmpty(adm)) {
                if (advancedHandler != null && advancedHandler.isReady(adm)) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                } else {
                    return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
                }
            }
            if (advancedHandler != null && advancedHandler.isReady()) {
                return MediationConstant.AdIsReadyStatus.AD_IS_READY;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        }

        @JProtect
        public void render() {
            // Requires a handler with a view group. onResume is called before reporting success;
            // otherwise render fails with 80001.
            if (advancedHandler != null && advancedHandler.getAdViewGroup() != null) {
                advancedHandler.onResume();
                MintegralBannerLoader.this.notifyAdSuccess(MTExpressNativeAd.this, mGMAd);
            } else {
                MintegralBannerLoader.this.notifyAdFailed(80001, "render fail, mMTHandler is null");
            }
        }

        @Override
        public void onDestroy() {
            // Release is posted to the main looper; unlike the banner, the outer context is left
            // in place.
            destroyed = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (advancedHandler != null) {
                        advancedHandler.release();
                    }
                }
            });
        }
    }
}
