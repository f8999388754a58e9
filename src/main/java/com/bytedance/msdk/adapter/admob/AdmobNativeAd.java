/*
 * Wraps one AdMob unified native ad for the mediation bridge. AdmobNativeLoader creates one
 * instance per requested ad and calls loadAd. The AdLoader callbacks decrement the loader's shared
 * count, keep only complete ads in its shared list, and decide when that list is published as a
 * success or a failure. A loaded ad's assets are copied into a value set by fillNativeValues. The
 * bridge later calls call with 8159 to bind the ad into the app's FrameLayout, 8109 to destroy it,
 * 8195 to drop video callbacks and 8120 to read the destroyed flag.
 */
package com.bytedance.msdk.adapter.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationValueSetBuilder;
import com.bytedance.sdk.openadsdk.mediation.bridge.native_ad.MediationNativeAd;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationValueUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

public class AdmobNativeAd extends MediationNativeAd {
    private Context context;
    private MediationAdSlotValueSet slotValueSet;
    private AdmobNativeLoader nativeLoader;
    private UnifiedNativeAd unifiedNativeAd;

    /**
     * Volatile so that a write on one thread is visible to readers on any other. call sets it at
     * once, while the AdMob destroy is posted to the main thread.
     */
    private volatile boolean destroyed = false;

    public AdmobNativeAd(Context context, MediationAdSlotValueSet adSlotValueSet, AdmobNativeLoader nativeLoader, Bridge gmBridge) {
        super(nativeLoader, gmBridge);
        this.context = context;
        this.slotValueSet = adSlotValueSet;
        this.nativeLoader = nativeLoader;
    }

    /**
     * 广告view渲染
     */
    private void bindViews(ViewGroup container, List<View> clickViewList, List<View> creativeViewList, final MediationViewBinder viewBinder) {
        // Binding only happens when the container is a FrameLayout; any other container, or null,
        // leaves the ad unbound.
        if (container instanceof FrameLayout) {
            final FrameLayout frameLayout = (FrameLayout) container;
            final UnifiedNativeAdView unifiedNativeAdView;
            //获取根view
            if (frameLayout.getChildAt(0) instanceof UnifiedNativeAdView) {
                // A wrapper from an earlier bind is reused, so binding the same container twice
                // does not nest wrappers.
                unifiedNativeAdView = (UnifiedNativeAdView) frameLayout.getChildAt(0);
            } else {
                //将子view重新添加
                unifiedNativeAdView = new UnifiedNativeAdView(context);
                unifiedNativeAdView.setTag(R.id.tt_mediation_admob_developer_view_root_tag_key, "tt_admob_native_view_root_tag");
                // Each pass takes child 0, so the container shrinks by one and the loop ends when
                // it is empty. A null child is dropped rather than moved.
                while (frameLayout.getChildCount() > 0) {
                    View child = frameLayout.getChildAt(0);
                    // Its index before the move, so the wrapper keeps the children's order.
                    int index = unifiedNativeAdView.getChildCount();
                    // The child must leave its old parent before addView, since an Android view
                    // can have only one parent.
                    frameLayout.removeViewInLayout(child);
                    if (child != null) {
                        child.setTag(R.id.tt_mediation_admob_developer_view_tag_key, "tt_admob_native_view_tag");
                        unifiedNativeAdView.addView(child, index, child.getLayoutParams());
                    }
                }
                frameLayout.removeAllViews();
                // The wrapper then fills the container, so the app's layout sits unchanged inside
                // it.
                frameLayout.addView(unifiedNativeAdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            //注册广告view
            unifiedNativeAdView.setHeadlineView(frameLayout.findViewById(viewBinder.titleId));//标题
            // Each asset view is looked up by the binder's id inside the container. An id that is
            // not found registers null for that asset.
            unifiedNativeAdView.setAdvertiserView(frameLayout.findViewById(viewBinder.sourceId));
            unifiedNativeAdView.setBodyView(frameLayout.findViewById(viewBinder.decriptionTextId));
            unifiedNativeAdView.setCallToActionView(frameLayout.findViewById(viewBinder.callToActionId));//添加广告cta
            unifiedNativeAdView.setImageView(frameLayout.findViewById(viewBinder.mainImageId));
            unifiedNativeAdView.setIconView(frameLayout.findViewById(viewBinder.iconImageId));//应用icon
            // The media view is built only when the binder names a media container and the image
            // mode is 5. The view under mediaViewId must exist and be a FrameLayout, and whatever
            // it held is replaced by a fresh MediaView.
            if (viewBinder.mediaViewId != 0 && getImageMode() == 5) {
                FrameLayout mediaViewLayout = frameLayout.findViewById(viewBinder.mediaViewId);
                mediaViewLayout.removeAllViews();
                MediaView mediaView = new MediaView(context);
                mediaViewLayout.addView(mediaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                unifiedNativeAdView.setMediaView(mediaView);
                //视频播放监听
                if (unifiedNativeAd != null && unifiedNativeAd.getVideoController() != null) {
                    // Video end, pause and start are forwarded to the bridge; mute and play
                    // changes are ignored.
                    unifiedNativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

                        @Override
                        public void onVideoEnd() {
                            notifyOnVideoComplete();
                        }

                        @Override
                        public void onVideoMute(boolean muted) {
                        }

                        @Override
                        public void onVideoPause() {
                            // 视频播放暂停
                            notifyOnVideoPause();
                        }

                        @Override
                        public void onVideoPlay() {
                        }

                        @Override
                        public void onVideoStart() {
                            // 视频开始播放
                            notifyOnVideoStart();
                        }
                    });
                }
            }
            //设置数据
            unifiedNativeAdView.setNativeAd(unifiedNativeAd);
        }
    }

    /**
     * 填充广告数据到value
     */
    private void fillNativeValues(UnifiedNativeAd unifiedNativeAd) {
        // Strings are copied as AdMob returns them. 8059 is fixed at 4 and 8033 at false for every
        // ad.
        MediationValueSetBuilder valueSetBuilder = MediationValueSetBuilder.create();
        valueSetBuilder.add(8045, unifiedNativeAd.getHeadline());
        valueSetBuilder.add(8046, unifiedNativeAd.getBody());
        // The store shares key 8061 with the call to action, which is added after it and wins.
        valueSetBuilder.add(8061, unifiedNativeAd.getStore());
        valueSetBuilder.add(8061, unifiedNativeAd.getCallToAction());
        valueSetBuilder.add(8059, 4);
        valueSetBuilder.add(8049, unifiedNativeAd.getAdvertiser());
        // The icon URI is added only when both the icon and its URI exist; otherwise key 8048 is
        // left out.
        if (unifiedNativeAd.getIcon() != null && unifiedNativeAd.getIcon().getUri() != null) {
            valueSetBuilder.add(8048, unifiedNativeAd.getIcon().getUri().toString());
        }
        if (unifiedNativeAd.getImages()!=null) {
            // With more than one image, the URI list goes under 8053 with mode 4. With exactly one
            // non-null image, its URI, width and height go in with mode 3. An empty list adds no
            // image keys.
            if(unifiedNativeAd.getImages().size()>1){
                List<String> imgList = new ArrayList<>();
                for (NativeAd.Image image : unifiedNativeAd.getImages()) {
                    // Each image's URI is dereferenced without a check, so a multi-image ad needs
                    // a URI on every image.
                    imgList.add(image.getUri().toString());
                }
                valueSetBuilder.add(8053, imgList);
                valueSetBuilder.add(8060, 4);
            }else if(unifiedNativeAd.getImages().size()==1&&unifiedNativeAd.getImages().get(0)!=null){
                valueSetBuilder.add(8050, unifiedNativeAd.getImages().get(0).getUri().toString());
                valueSetBuilder.add(8052, unifiedNativeAd.getImages().get(0).getWidth());
                valueSetBuilder.add(8051, unifiedNativeAd.getImages().get(0).getHeight());
                valueSetBuilder.add(8060, 3);
            }
        }
        // Video content overrides the image mode with 5 whatever the image count, e.g. two images
        // plus video end as 5 rather than 4.
        if(unifiedNativeAd.getVideoController()!=null&&unifiedNativeAd.getVideoController().hasVideoContent()){//有视频优先展示视频
            valueSetBuilder.add(8060, 5);
        }
        // A missing star rating is sent as 0.0.
        valueSetBuilder.add(8082, unifiedNativeAd.getStarRating()!=null?unifiedNativeAd.getStarRating():0.0);
        valueSetBuilder.add(8033, false);
        notifyNativeValue(valueSetBuilder.build());
    }

    /**
     * 检查广告资源是否完整
     */
    private boolean isAdValid(UnifiedNativeAd unifiedNativeAd) {
        // An ad is complete only with a headline, body, icon, call to action and a non-null first
        // image. Advertiser, store, rating and video are optional, and null input counts as
        // incomplete.
        if (unifiedNativeAd == null || unifiedNativeAd.getHeadline() == null
                || unifiedNativeAd.getBody() == null || unifiedNativeAd.getImages() == null
                || unifiedNativeAd.getImages().size() <= 0 || unifiedNativeAd.getImages().get(0) == null
                || unifiedNativeAd.getIcon() == null || unifiedNativeAd.getCallToAction() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Dispatches bridge requests by method code. Every path except 8120 returns the value from
     * MediationValueUtil.checkClassType for returnType.
     */
    @Override
    public <T> T call(int method, ValueSet values, Class<T> returnType) {
        if (method == 8159) {
            ViewGroup viewGroup = values.objectValue(8067, ViewGroup.class);
            List<View> clickViewList = values.objectValue(8068, List.class);
            List<View> creativeViewList = values.objectValue(8069, List.class);
            MediationViewBinder viewBinder = AdmobAdapterUtils.buildViewBinder(values.objectValue(8071, Bridge.class));
            bindViews(viewGroup, clickViewList, creativeViewList, viewBinder);
        } else if (method == 8109) {//重要 ，销毁广告
            // The flag is set at once so that code 8120 reports destroyed immediately, while the
            // AdMob ad itself is released later on the main looper.
            this.destroyed = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The field is read when the runnable runs, and nothing happens if no valid ad
                    // was ever stored.
                    if (unifiedNativeAd != null) {
                        unifiedNativeAd.destroy();
                        unifiedNativeAd.setMuteThisAdListener(null);
                        unifiedNativeAd.setUnconfirmedClickListener(null);
                    }
                }
            });
        } else if (method == 8195) {
            // Clears the callbacks set in bindViews so video events stop reaching the bridge.
            if (unifiedNativeAd != null && unifiedNativeAd.getVideoController() != null) {
                unifiedNativeAd.getVideoController().setVideoLifecycleCallbacks(null);
            }
        } else if (method == 8120) {
            return (T) Boolean.valueOf(destroyed);
        }
        return MediationValueUtil.checkClassType(returnType);
    }

    /**
     * 重要，开始加载广告
     */
    public void loadAd() {
        // Each instance builds its own AdLoader for the slot's ADN id, so N requested ads make N
        // separate requests.
        AdLoader.Builder builder = new AdLoader.Builder(context, slotValueSet.getADNId());
        NativeAdOptions.Builder nativeAdOptionsBuilder = new NativeAdOptions.Builder();
        nativeAdOptionsBuilder.setVideoOptions(new VideoOptions.Builder().setStartMuted(slotValueSet.isMuted()).build());
        // Options supplied on the slot, when they are NativeAdOptions, take precedence over the
        // built defaults. In that case the slot's mute flag in the defaults has no effect.
        NativeAdOptions nativeAdOptions = slotValueSet.getAdmobNativeAdOptions() instanceof NativeAdOptions ? (NativeAdOptions) slotValueSet.getAdmobNativeAdOptions() : nativeAdOptionsBuilder.build();
        AdLoader adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // The shared count is decremented first in every callback, so whichever of the N
                // callbacks comes last, success or failure, is the one that sees zero.
                nativeLoader.getCount().decrementAndGet();
                if (!isAdValid(ad)) {
                    // An incomplete ad counts as finished but is not added to the list. As the last
                    // callback it still publishes the ads that the others collected.
                    if (nativeLoader.getCount().get() == 0 && !nativeLoader.getAdList().isEmpty()) {
                        nativeLoader.notifyAdSuccess(nativeLoader.getAdList());
                    } else {
                        nativeLoader.notifyAdFailed(80001, "请求成功，但无广告可用");
                    }
                    return;
                }
                // Only a valid ad is stored here, so bindViews and the destroy path act on a
                // complete ad.
                unifiedNativeAd = ad;
                fillNativeValues(ad);
                nativeLoader.getAdList().add(AdmobNativeAd.this);
                // A single-ad request publishes at once; otherwise the list waits for the last
                // callback. For example, with three requested, the third completion takes the
                // count from 1 to 0 and publishes all valid ads.
                if (slotValueSet.getAdCount() == 1 || nativeLoader.getCount().get() == 0) {
                    nativeLoader.notifyAdSuccess(nativeLoader.getAdList());
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Example: three are requested, one ad loads, then two fail. The first failure
                // leaves the count at 1 and reports 80001. The last leaves it at 0 with one ad in
                // the list and publishes that list.
                nativeLoader.getCount().decrementAndGet();
                // && binds tighter than ||, so the AdMob code is passed on only for a single-ad
                // request or when all loads are done with an empty list. The last callback of a
                // list that holds ads publishes them. Every other failure reports 80001.
                if (slotValueSet.getAdCount() == 1 || nativeLoader.getCount().get() == 0 && (nativeLoader.getAdList() != null && nativeLoader.getAdList().size() == 0)) {
                    nativeLoader.notifyAdFailed(errorCode, "msg is empty");
                } else if (nativeLoader.getCount().get() == 0) {
                    nativeLoader.notifyAdSuccess(nativeLoader.getAdList());
                } else {
                    nativeLoader.notifyAdFailed(80001, "msg is empty");
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // Impressions are forwarded to the bridge as show events after the superclass
                // handler runs.
                notifyOnShowAd();
            }

            @Override
            public void onAdOpened() {
                // An open is reported to the bridge as a click.
                notifyOnClickAd();
            }
        })
                .withNativeAdOptions(nativeAdOptions)
                .build();
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Every request carries this request agent. The content URL and test device are added only
        // when the slot gives non-empty values.
        adRequestBuilder.setRequestAgent("TT_SDK");
        if (!TextUtils.isEmpty(slotValueSet.getContentUrl())) {
            adRequestBuilder.setContentUrl(slotValueSet.getContentUrl());
        }
        if (!TextUtils.isEmpty(slotValueSet.getDevices())) {
            adRequestBuilder.addTestDevice(slotValueSet.getDevices());
        }
        if (adLoader != null) {
            adLoader.loadAd(adRequestBuilder.build());
        }
    }
}
