/*
 * Loads one self-rendered Mintegral native ad per instance and passes its events to the mediation
 * ad it extends. MintegralNativeLoader creates several sibling instances that share its callback
 * counter and ad list. loadAd starts either a bid load or a plain load, and the listener fills the
 * ad's values from the first returned campaign. The instance whose callback brings the shared
 * count to expectedCallbackCount publishes the collected list. Later, call(8159) binds the
 * caller's views, call(8195) unregisters them and call(8109) releases the handlers on the main
 * thread.
 */
package com.bytedance.msdk.adapter.mintegral;

import android.app.Activity;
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
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationValueSetBuilder;
import com.bytedance.sdk.openadsdk.mediation.bridge.native_ad.MediationNativeAd;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationValueUtil;
import com.mbridge.msdk.nativex.view.MBMediaView;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.out.OnMBMediaViewListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MintegralNativeAd extends MediationNativeAd {

    private Activity activity;
    private MintegralNativeLoader loader;

    // 通过平台 native 广告获取到的对象
    private MBBidNativeHandler bidHandler;
    /**
     * loadAd creates only one of nativeHandler and bidHandler per instance; the other stays null,
     * which the release, register and unregister paths check for.
     */
    private MBNativeHandler nativeHandler;
    /**
     * Created only in bindViews, for a FrameLayout container with a loaded campaign; otherwise it
     * stays null and destroy skips it.
     */
    private MBMediaView mediaView;
    /**
     * The first campaign of the load result, which bindViews and unregister pass back to the
     * handler.
     */
    private Campaign campaign;

    private ViewGroup adContainer;
    /**
     * Rebuilt on every bindViews call and reused by unregister (8195), so unregister gets the list
     * from the most recent bind.
     */
    private List<View> clickViews;
    private MediationAdSlotValueSet slotValueSet;
    /**
     * The number of sibling instances started for this load; each load callback compares the
     * loader's shared count against it to decide whether it is the last one.
     */
    private  int expectedCallbackCount;
    /**
     * Volatile because call(8109) sets it and call(8120) may read it on another thread; it turns
     * true before the posted release actually runs.
     */
    private volatile boolean destroyed = false;

    public MintegralNativeAd(Activity context, MediationAdSlotValueSet slotValueSet, MintegralNativeLoader loader, Bridge gmBridge) {
        super(loader, gmBridge);
        this.slotValueSet = slotValueSet;
        this.activity = context;
        this.loader = loader;
    }

    /**
     * Requests a single ad (ad_num 1) through the non-bidding handler; the slot's total comes from
     * how many instances the loader starts.
     */
    private void loadNormalAd () {
        Map<String, Object> map = MBNativeHandler.getNativeProperties("", slotValueSet.getADNId());
        map.put("ad_num", 1);
        map.put("videoSupport", true);

        //2.初始化广告请求对象，properties参数必须传
        nativeHandler = new MBNativeHandler(map, activity);

        //3.设置广告监听
        nativeHandler.setAdListener(adListener);

        //4.使用sdk提供的load方法
        nativeHandler.load();
    }

    /**
     * Forwards download start, progress and finish from the handler to the mediation layer;
     * fillNativeValue attaches it once a campaign has loaded, and the redirection and loading
     * events do nothing.
     */
    private NativeListener.NativeTrackingListener trackingListener = new NativeListener.NativeTrackingListener() {
        @Override
        public void onDismissLoading(Campaign campaign) {

        }

        @Override
        public void onDownloadFinish(Campaign campaign) {
            notifyOnDownloadFinished(-1, null, null);
        }

        @Override
        public void onDownloadProgress(int progress) {
            // Only the progress value comes from the handler; the other arguments are the fixed
            // values -1, -1 and 2.
            notifyOnProgressUpdate(-1, -1, progress, 2);
        }

        @Override
        public void onDownloadStart(Campaign campaign) {
            notifyOnDownloadStarted();
        }

        @Override
        public void onFinishRedirection(Campaign campaign, String s) {

        }

        @Override
        public boolean onInterceptDefaultLoadingDialog() {
            return false;
        }

        @Override
        public void onRedirectionFailed(Campaign campaign, String s) {

        }

        @Override
        public void onShowLoading(Campaign campaign) {

        }

        @Override
        public void onStartRedirection(Campaign campaign, String s) {

        }
    };
    /**
     * Both handler kinds share this listener. Each load callback, success or failure, increments
     * the loader's counter once before comparing it. With three instances, the third callback to
     * arrive sees 3 == expectedCallbackCount and finishes the load, whatever order the callbacks
     * return in.
     */
    private  NativeListener.NativeAdListener adListener = new NativeListener.NativeAdListener() {

        @JProtect
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            loader.getCallbackCount().incrementAndGet();
            // Only the first campaign is used, matching the ad_num of 1 that was requested.
            if (list != null && list.size() > 0 && list.get(0) != null) {
                campaign = list.get(0);
                fillNativeValue(campaign);
                // mGMAd is added before the count check so the finishing instance includes its own
                // ad in the published list.
                loader.getAdList().add(mGMAd);
                if (loader.getCallbackCount().get() == expectedCallbackCount) {
                    // Publishes every ad collected by the sibling instances, even if some of those
                    // siblings failed.
                    loader.notifyAdSuccess(loader.getAdList());
                }
            } else if (loader.getCallbackCount().get() == expectedCallbackCount) {
                // An empty or null-headed list waits for the sibling instances like an error.
                loader.notifyLastCallback("请求成功，但无广告可用");
            }
        }

        @JProtect
        @Override
        public void onAdLoadError(String msg) {
            // A failure still counts toward the total; if it is the last callback,
            // notifyLastCallback reports success when siblings collected ads and fails with msg
            // only when the list is empty.
            loader.getCallbackCount().incrementAndGet();
            if (loader.getCallbackCount().get() == expectedCallbackCount) {
                loader.notifyLastCallback(msg);
            }
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {

        }

        @Override
        @JProtect
        public void onAdClick(Campaign campaign) {
            if (campaign != null){//广告点击事件回调
                // Clicks reported with a null campaign are dropped.
                notifyOnClickAd();
            }
        }

        // Every impression is reported, whatever the adsourceType.
        @Override
        @JProtect
        public void onLoggingImpression(int adsourceType) {
            //广告展示回调
            notifyOnShowAd();
        }
    };

    /**
     * Attaches the tracking listener to whichever handler loaded the ad, then publishes the
     * campaign's text, image, rating and button fields as one value set; the app name goes in
     * under two keys.
     */
    private void fillNativeValue (Campaign campaign) {
        if (isServerBidding()) {
            bidHandler.setTrackingListener(trackingListener);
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

        // 按钮文案属于下载类时视为下载型广告
        List<String> downloadList = new ArrayList<>();
        downloadList.add("安装");
        downloadList.add("立即下载");
        downloadList.add("立即安装");
        downloadList.add("下载");
        downloadList.add("install");
        // An exact match against the list picks 4, anything else picks 3: a button text of 立即下载
        // gives 4, while 打开 or Install gives 3, because contains compares whole strings
        // case-sensitively.
        builder.add(8059, downloadList.contains(campaign.getAdCall()) ? 4 : 3);
        // The express variant reports true under this same key when it is constructed.
        builder.add(8033, false);

        notifyNativeValue(builder.build());
    }

    /**
     * 绑定视图与交互
     */
    private void bindViews(ViewGroup adContainer, List<View> clickViews, List<View> creativeViews, MediationViewBinder mediationViewBinder) {
        // Stores the container and starts a fresh click list. The media view and ad-choice badge
        // are built only when the container is a FrameLayout and a campaign has loaded; other
        // containers still get the caller's click and creative views registered.
        this.adContainer = adContainer;
        this.clickViews = new ArrayList<>();
        if (adContainer instanceof FrameLayout && campaign != null) {
            FrameLayout frameLayout = (FrameLayout) adContainer;
            mediaView = new MBMediaView(activity);
            mediaView.setProgressVisibility(true);
            mediaView.setSoundIndicatorVisibility(true);
            boolean isMute = slotValueSet.isMuted();
            // Sound is the inverse of the slot's mute flag, so a muted slot plays silently.
            mediaView.setVideoSoundOnOff(!isMute);
            mediaView.setIsAllowFullScreen(false);
            mediaView.setAllowVideoRefresh(false);
            mediaView.setAllowLoopPlay(false);
            mediaView.setOnMediaViewListener(mediaViewListener);
            MBAdChoice adChoice = new MBAdChoice(activity);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A zero size from the campaign keeps WRAP_CONTENT for that dimension.
            if(campaign.getAdchoiceSizeHeight() != 0) layoutParams.height = campaign.getAdchoiceSizeHeight();
            if(campaign.getAdchoiceSizeWidth() != 0) layoutParams.width = campaign.getAdchoiceSizeWidth();
            layoutParams.rightMargin = 8;
            layoutParams.topMargin = 8;
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            adChoice.setCampaign(campaign);
            adChoice.setId(R.id.tt_mediation_mtg_ad_choice);
            // Removes a badge left by an earlier bind so that rebinding the same container does
            // not stack badges; only the first MBAdChoice found is removed.
            for(int i = 0; i < frameLayout.getChildCount(); i++) {
                View child = frameLayout.getChildAt(i);
                if(child instanceof MBAdChoice) {
                    frameLayout.removeViewInLayout(child);
                    break;
                }
            }
            frameLayout.addView(adChoice, layoutParams);

            // The binder's mediaViewId is looked up as a FrameLayout inside the container, and
            // that FrameLayout's existing children are replaced by the media view.
            FrameLayout mediaContainer = frameLayout.findViewById(mediationViewBinder.mediaViewId);
            if (mediaContainer != null) {
                mediaContainer.removeAllViews();
                mediaContainer.addView(mediaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            this.clickViews.add(mediaContainer);
            mediaView.setNativeAd(campaign);
        }

        // The final click list order is: media container, the caller's click views, creative
        // views, then the media view itself.
        if (clickViews != null) {
            this.clickViews.addAll(clickViews);
        }
        if (creativeViews != null) {
            this.clickViews.addAll(creativeViews);
        }
        if (mediaView != null) {
            this.clickViews.add(mediaView);
        }


        // Registration picks the handler by whether an adm string is present, and does nothing
        // when that handler was never created.
        if (!TextUtils.isEmpty(getAdm())) {
            if (bidHandler != null) {
                bidHandler.registerView(adContainer, this.clickViews, campaign);
            }
        } else {
            if (nativeHandler != null) {
                nativeHandler.registerView(adContainer, this.clickViews, campaign);
            }
        }
    }

    /**
     * Forwards video clicks and video starts from the media view; fullscreen and redirection
     * events are ignored.
     */
    private OnMBMediaViewListener mediaViewListener = new OnMBMediaViewListener() {
        @Override
        public void onEnterFullscreen() {

        }

        @Override
        @JProtect
        public void onVideoAdClicked(Campaign campaign) {
            notifyOnClickAd();
        }

        @Override
        public void onStartRedirection(Campaign campaign, String s) {

        }

        @Override
        public void onFinishRedirection(Campaign campaign, String s) {

        }

        @Override
        public void onRedirectionFailed(Campaign campaign, String s) {

        }

        @Override
        @JProtect
        public void onVideoStart() {
            notifyOnVideoStart();
        }

        @Override
        public void onExitFullscreen() {

        }
    };


    /**
     * Must be set before any callback arrives, because the listener compares against
     * expectedCallbackCount; the loader passes the same count to every sibling.
     */
    public void loadAd(int adCount) {
        expectedCallbackCount = adCount;
        if (isServerBidding()) {//bidding
                loadBidAd(getAdm());
        } else {//非bidding
            loadNormalAd();
        }
    }

    /**
     * Uses the same single-ad properties as the plain load, but loads with the bid token taken
     * from getAdm.
     */
    private void loadBidAd(String bidToken) {
        Map<String, Object> map = MBNativeHandler.getNativeProperties("", slotValueSet.getADNId());
        map.put("ad_num", 1);
        map.put("videoSupport", true);
        bidHandler = new MBBidNativeHandler(map, activity);
        bidHandler.setAdListener(adListener);
        bidHandler.bidLoad(bidToken);
    }

    /**
     * Dispatches by method id; unknown ids and the branches that return no value fall through to
     * checkClassType(cls).
     */
    @Override
    public <T> T call(int method, ValueSet valueSet, Class<T> cls) {
        if (method == 8159) {
            //穿山甲渲染自渲染逻辑.绑定视图
            bindViews(valueSet.objectValue(8067, ViewGroup.class),
                    valueSet.objectValue(8068, List.class),
                    valueSet.objectValue(8069, List.class),
                    Utils.buildViewBinder(valueSet.objectValue(8071, Bridge.class))
            );
        } else if (method == 8109) {
            // The flag flips immediately, so 8120 reports destroyed at once, while the handlers
            // and media view are released later on the main looper; each handler's listeners are
            // cleared before it is released.
            destroyed = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (nativeHandler != null) {
                        nativeHandler.setTrackingListener(null);
                        nativeHandler.setAdListener(null);
                        nativeHandler.release();
                    }
                    if (bidHandler != null) {
                        bidHandler.setTrackingListener(null);
                        bidHandler.setAdListener(null);
                        bidHandler.bidRelease();
                    }
                    if (mediaView != null) {
                        mediaView.destory();
                    }
                }
            });
        } else if (method == 8195) {
            // Unregister uses the stored container, click list and campaign from the last
            // bindViews.
            if (isServerBidding()) {
                if (bidHandler != null) {
                    bidHandler.unregisterView(adContainer, clickViews, campaign);
                }
            } else {
                if (nativeHandler != null) {
                    nativeHandler.unregisterView(adContainer, clickViews, campaign);
                }
            }
        } else if (method == 8120) {
            // Boxed so the generic cast yields a Boolean.
            return (T) (Boolean) destroyed;
        }
        return MediationValueUtil.checkClassType(cls);
    }


}
