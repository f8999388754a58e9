/*
 * Loads AdMob ads for a slot and picks either a standard AdView banner or a self-rendered unified
 * native ad. realLoader stores the context, slot and host bridge in fields that both inner ad
 * classes read, then routes the request. Sub-type 4 with origin 2 goes native, any sub-type other
 * than 4 goes to the banner, and the remaining cases fail with 80001. Each inner class reports
 * load results through notifyAdSuccess or notifyAdFailed and forwards AdMob listener events to
 * mGMAd.call as numeric event ids. The host drives it through call() with method ids for
 * readiness, the destroyed flag, the view, view registration and destruction. Destruction sets a
 * volatile flag at once and releases the AdMob objects later on the main thread.
 */
package com.bytedance.msdk.adapter.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationBaseAdBridge;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationValueSetBuilder;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

public class AdmobBannerLoader extends AdmobBaseLoader {

    /**
     * Set by realLoader and read by the inner classes' constructors and load methods, so they must
     * be assigned before an inner ad is created.
     */
    private Context context;
    private Bridge bridge;
    private MediationAdSlotValueSet slotValueSet;
    @Override
    public void realLoader(final Context context, MediationAdSlotValueSet slotValueSet) {
        // Both success routes return early, so execution reaches the failure report only after a
        // branch has set this message.
        String errorMsg = null;
        if(context == null || slotValueSet == null) {
            errorMsg = "context is null or adSlotValueSet is null";
        } else {
            this.context = context;
            this.slotValueSet = slotValueSet;
            bridge = getGMBridge();
            int subType = slotValueSet.getAdSubType();
            // Any sub-type other than 4 is treated as a banner; only sub-type 4 looks at the
            // origin type.
            if (subType != 4) {
                new AdmobBanner().loadAd();
                return;
            } else {
                int origin = slotValueSet.getOriginType();
                if(origin == 1) {
                    errorMsg =  "admob不支持信息流模版";
                } else if(origin == 2){
                    loadNativeAd();
                    return;
                } else {
                    errorMsg = "渲染类型错误";
                }
            }
        }
        // Every failure from this method uses the code 80001 with the message chosen above.
        notifyAdFailed(80001, errorMsg);
    }
    private void loadNativeAd(){
        // Applies the slot's mute and volume to the global MobileAds settings before the native
        // request is built.
        AdmobAdapterUtils.setAdmobVideoOption(slotValueSet);
        new AdmobNativeAd().loadAd(context,getAdnId());
    }

    class AdmobBanner extends MediationBaseAdBridge {
        private volatile boolean destroyed = false;
        private AdView adView;
        /**
         * Maps AdMob banner events to the host. A load becomes success and a load failure passes
         * AdMob's own error code on. Opened sends 1009, leaving the app sends 1016 and closed
         * sends 1014. Each forwarded event is skipped if mGMAd is null.
         */
        AdListener adListener = new AdListener(){

            @Override
            public void onAdLoaded() {
                notifyAdSuccess(AdmobBanner.this,mGMAd);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                notifyAdFailed(errorCode, "admob加载失败");
            }

            @Override
            public void onAdOpened() {
                if (mGMAd != null) {
                    mGMAd.call(
                            1009,
                            null,
                            Void.class
                    );
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (mGMAd != null){
                    mGMAd.call(
                            1016,
                            null,
                            Void.class
                    );
                }
            }

            @Override
            public void onAdClosed() {
                if (mGMAd != null){
                    mGMAd.call(
                            1014,
                            null,
                            Void.class
                    );
                }
            }
        };

        /**
         * Reads the outer slotValueSet and bridge fields, which realLoader assigns before building
         * this object.
         */
        AdmobBanner() {
            super(slotValueSet, bridge);
        }

        /**
         * A custom size needs both dimensions positive; for example 320x50 gives a 320x50 AdSize,
         * while 320x0 falls back to AdSize.BANNER.
         */
        private AdSize getAdSize() {
            if(slotValueSet.getWidth() > 0 && slotValueSet.getHeight() > 0) {
              return new AdSize(slotValueSet.getWidth(), slotValueSet.getHeight());
            } else {
                return AdSize.BANNER;
            }
        }
        /**
         * Must run after construction; adView stays null until it does, and getAdView and
         * onDestroy both tolerate that.
         */
        void loadAd() {
            adView = new AdView(context);
            adView.setAdSize(getAdSize());
            adView.setAdUnitId(AdmobBannerLoader.this.getAdnId());
            adView.setAdListener(adListener);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("71120B59C6C6DA96C3AF0DDF15A70BE3").build();
            adView.loadAd(adRequest);
        }

        @Override
        public <T> T call(int method, ValueSet valueSet, Class<T> aClass) {
            if (method == 6081) {
                return (T)getAdView();
            } else if (method == 8121) {
               return (T)isReadyStatus();
            } else if (method == 8120) {
                return  (T)Boolean.valueOf(hasDestroyed());
            }  else if (method == 8109) {
                onDestroy();
            }
            return null;
        }

        @Override
        public boolean hasDestroyed() {
            return destroyed;
        }


        @Override
        public void onDestroy() {
            // The flag flips synchronously so hasDestroyed reports true at once, while the AdView
            // itself is destroyed on the main thread, where Android views must be handled.
            destroyed = true;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // adView is null when loadAd never ran, so destroying before loading does
                    // nothing beyond setting the flag.
                    if (adView != null) {
                        adView.destroy();
                    }
                }
            });
        }

        public View getAdView() {
            if (adView != null) {
                return adView;
            } else {
                return null;
            }
        }

        @Override
        public ValueSet values() {
            return null;
        }
    }

    /**
     * 原生渲染
     */
    class AdmobNativeAd extends MediationBaseAdBridge{
        private volatile boolean destroyed = false;
        /**
         * Assigned only after a loaded ad passes isValidAd; registerView, unregisterView and
         * onDestroy read it, and it stays null after a rejected or failed load.
         */
        UnifiedNativeAd nativeAd ;
        AdmobNativeAd() {
            super(slotValueSet, bridge);
        }

        /**
         * Video takes precedence over images, as in buildValueSet. Video content gives 5. More
         * than one image gives 4. Exactly one non-null image gives 3, and anything else gives -1.
         * So an ad with one image and a video resolves to 5.
         */
        private int resolveAdType(UnifiedNativeAd unifiedNativeAd) {
           if(unifiedNativeAd.getVideoController() != null && unifiedNativeAd.getVideoController().hasVideoContent()) {
              return 5;
           }
            if(unifiedNativeAd.getImages() != null) {
                if (unifiedNativeAd.getImages().size() > 1) {
                    return 4;
                } else if (unifiedNativeAd.getImages().size() == 1 && unifiedNativeAd.getImages().get(0) != null) {
                    return 3;
                }
            }

           return -1;
        }
        /**
         * Builds default options whose video starts muted according to the slot. If the slot
         * supplies its own NativeAdOptions, those replace the default completely, so the slot's
         * mute flag is then not applied through these options.
         */
        private void loadAd(Context context,String adnId) {
            AdLoader.Builder builder = new AdLoader.Builder(context, adnId);

            NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
            optionsBuilder.setVideoOptions(new VideoOptions.Builder()
                    .setStartMuted(slotValueSet.isMuted()).build());
            NativeAdOptions adOptions;
            // instanceof is false for null, so a missing custom option also falls back to the
            // built default.
            if(slotValueSet.getAdmobNativeAdOptions() instanceof  NativeAdOptions) {
                adOptions = (NativeAdOptions)slotValueSet.getAdmobNativeAdOptions();
            } else {
                adOptions = optionsBuilder.build();
            }
            AdLoader  adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // An ad missing any required asset is reported as a failure with 80001 and is
                    // not stored.
                    if(!isValidAd(unifiedNativeAd)) {
                        notifyAdFailed(80001,"load成功，但广告为空");
                        return;
                    }
                    // The ad is stored and its values are pushed to the host through buildValueSet
                    // before success is notified, so the host has the asset data when it hears of
                    // the load.
                    nativeAd = unifiedNativeAd;
                    buildValueSet(unifiedNativeAd);
                    notifyAdSuccess(AdmobNativeAd.this, mGMAd);
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    notifyAdFailed(errorCode, "admob加载失败");
                }

                @Override
                public void onAdOpened() {

                    if (mGMAd != null){
                        mGMAd.call(1009,null,Void.class);
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();

                    if (mGMAd != null) {
                        mGMAd.call(1008, null, Void.class);
                    }
                }
            }).withNativeAdOptions(adOptions).build();

            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            // The request agent is always set; the content URL and test device are added only when
            // the slot's strings are non-empty.
            requestBuilder.setRequestAgent("TT_SDK");
            if(!TextUtils.isEmpty(slotValueSet.getContentUrl())) {
                requestBuilder.setContentUrl(slotValueSet.getContentUrl());
            }
            if(!TextUtils.isEmpty(slotValueSet.getDevices())) {
                requestBuilder.addTestDevice(slotValueSet.getDevices());
            }
            if(adLoader != null){
                adLoader.loadAd(requestBuilder.build());
            }
        }

        /**
         * Requires headline, body, a non-null first image, icon and call to action. Advertiser,
         * store, star rating and video are optional.
         */
        private boolean isValidAd(UnifiedNativeAd unifiedNativeAd){
            return unifiedNativeAd != null
                    && unifiedNativeAd.getHeadline() != null
                    && unifiedNativeAd.getBody() != null
                    && unifiedNativeAd.getImages() != null
                    && unifiedNativeAd.getImages().size() > 0
                    && unifiedNativeAd.getImages().get(0) != null
                    && unifiedNativeAd.getIcon() != null
                    && unifiedNativeAd.getCallToAction() != null;
        }

        /**
         * Packs the ad's assets into a value set keyed by numeric ids and hands it to the host via
         * mGMAd.call(8140). The 8060 key follows resolveAdType's precedence: more than one image
         * gives 4 and exactly one gives 3, and video then overwrites it with 5. For example, three
         * images plus video writes 4 and then 5. A single image also supplies its URI, width and
         * height under 8050, 8052 and 8051.
         */
        private void buildValueSet(UnifiedNativeAd unifiedNativeAd) {
            MediationValueSetBuilder builder = MediationValueSetBuilder.create();
            builder.add(8045, unifiedNativeAd.getHeadline());
            builder.add(8046, unifiedNativeAd.getBody());
            // The store shares key 8061 with the call to action, which is added after it and wins.
            builder.add(8061, unifiedNativeAd.getStore());
            builder.add(8061, unifiedNativeAd.getCallToAction());
            builder.add(8059, 4);
            builder.add(8049, unifiedNativeAd.getAdvertiser());

            if(unifiedNativeAd.getIcon() != null && unifiedNativeAd.getIcon().getUri() != null) {
                builder.add(8048, unifiedNativeAd.getIcon().getUri().toString());
            }
            if(unifiedNativeAd.getImages() != null) {
                if(unifiedNativeAd.getImages().size() > 1) {
                    List<String> imageList = new ArrayList<>();
                    for(NativeAd.Image image: unifiedNativeAd.getImages()) {
                       imageList.add(image.getUri().toString());
                    }
                    builder.add(8053, imageList);
                    builder.add(8060, 4);
                } else if(unifiedNativeAd.getImages().size() == 1 && unifiedNativeAd.getImages().get(0) != null) {
                    builder.add(8050, unifiedNativeAd.getImages().get(0).getUri().toString());
                    builder.add(8052, unifiedNativeAd.getImages().get(0).getWidth());
                    builder.add(8051, unifiedNativeAd.getImages().get(0).getHeight());
                    builder.add(8060, 3);
                }
            }
            if(unifiedNativeAd.getVideoController() != null) {
                boolean hasVideo = unifiedNativeAd.getVideoController().hasVideoContent();
                if(hasVideo) {
                    builder.add(8060, 5);
                }
            }
            // A missing star rating is sent as 0.0, so the key is always present.
            builder.add(8082, unifiedNativeAd.getStarRating() != null? unifiedNativeAd.getStarRating().doubleValue():0d);
            builder.add(8033, false);

                mGMAd.call(8140, builder.build(), Void.class);
        }
        @Override
        public <T> T call(int method, ValueSet valueSet, Class<T> aClass) {
            if (method == 8121) {
                return (T)isReadyStatus();
            } else if (method == 8120) {
                return  (T)Boolean.valueOf(hasDestroyed());
            }   else if (method == 8159) {
                Activity activity =  valueSet.objectValue(20033, Activity.class);
                ViewGroup container = valueSet.objectValue(8067, ViewGroup.class);
                List<View> innerClickViewList = valueSet.objectValue(8068, List.class);
                List<View> creativeClickViewList = valueSet.objectValue(8069, List.class);
                List<View> dislikeViewList = valueSet.objectValue(8070, List.class);
                // The binder comes from the host bridge stored under key 8071 and supplies the
                // view ids that registerView looks up.
                MediationViewBinder mediationViewBinder = AdmobAdapterUtils.buildViewBinder(valueSet.objectValue(8071, Bridge.class));
                registerView(container,innerClickViewList,creativeClickViewList,mediationViewBinder);
            }
            else if (method == 8109) {
                onDestroy();
            }
            return  null;
        }

        @Override
        public boolean hasDestroyed() {
            return destroyed;
        }

        //销毁所有的资源
        @Override
        public void onDestroy() {
            // As in the banner, the flag is set immediately and the AdMob object is released on
            // the main thread, where its listeners are also cleared.
            destroyed = true;
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(nativeAd != null) {
                        nativeAd.destroy();
                        nativeAd.setMuteThisAdListener(null);
                        nativeAd.setUnconfirmedClickListener(null);
                    }
                }
            });
        }

        /**
         * AdMob only tracks assets inside a UnifiedNativeAdView. If the container's first child
         * already is one, for example from an earlier call, it is reused. Otherwise every current
         * child moves into a new tagged wrapper, which then becomes the container's only child.
         * Asset views are then looked up by the binder's ids, and setNativeAd runs last, after all
         * of them are assigned.
         */
        public void registerView(ViewGroup container, List<View> innerClickViewList, List<View> creativeClickViewList, MediationViewBinder viewBinder) {
            UnifiedNativeAdView unifiedNativeAdView;
            // For an empty container getChildAt returns null, so a new, empty wrapper is created.
            View root = container.getChildAt(0) ;
            if(root instanceof UnifiedNativeAdView) {
                unifiedNativeAdView = (UnifiedNativeAdView)container.getChildAt(0);
            } else {

                unifiedNativeAdView = new UnifiedNativeAdView(context);
                unifiedNativeAdView.setTag(
                        R.id.tt_mediation_admob_developer_view_root_tag_key,
                        "tt_admob_native_view_root_tag"
                );
                // Each pass takes the current first child, so the loop ends once the container is
                // empty; removeViewInLayout skips the layout request that removeView would make on
                // every pass.
                while(container.getChildCount() > 0) {
                    View child = container.getChildAt(0);
                    // Its index before the move, so the wrapper keeps the children's order.
                    int index = unifiedNativeAdView.getChildCount();
                    container.removeViewInLayout(child);
                    if(child != null) {
                        child.setTag(
                                R.id.tt_mediation_admob_developer_view_tag_key,
                                "tt_admob_native_view_tag"
                        );
                        unifiedNativeAdView.addView(child,index, child.getLayoutParams());
                    }
                }
                container.removeAllViews();
                // MATCH_PARENT for both width and height, so the wrapper fills the container.
                container.addView(unifiedNativeAdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            // The wrapper sits inside the container, so searching the container also finds views
            // that were moved into the wrapper; an id not found yields null.
            unifiedNativeAdView.setHeadlineView(container.findViewById(viewBinder.titleId));
            unifiedNativeAdView.setAdvertiserView(container.findViewById(viewBinder.sourceId));
            unifiedNativeAdView.setBodyView(container.findViewById(viewBinder.decriptionTextId));
            unifiedNativeAdView.setCallToActionView(container.findViewById(viewBinder.callToActionId));
            unifiedNativeAdView.setImageView(container.findViewById(viewBinder.mainImageId));
            unifiedNativeAdView.setIconView(container.findViewById(viewBinder.iconImageId));

            // A media view is added only when the binder gives a non-zero id and the ad has video.
            // The view group under that id is cleared and filled with a new MediaView.
            if(viewBinder.mediaViewId != 0 && resolveAdType(nativeAd) == 5) {
                ViewGroup mediaViewGroup = container.findViewById(viewBinder.mediaViewId);
                mediaViewGroup.removeAllViews();
                MediaView mediaView = new MediaView(context);
                mediaViewGroup.addView(mediaView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                unifiedNativeAdView.setMediaView(mediaView);
                if(nativeAd != null) {
                    VideoController videoController = nativeAd.getVideoController();
                    if (videoController != null){
                        // Registers callbacks that currently do nothing; unregisterView removes
                        // them again.
                        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                            @Override
                            public void onVideoStart() {
                            }

                            @Override
                            public void onVideoPlay() {

                            }

                            @Override
                            public void onVideoPause() {

                            }

                            @Override
                            public void onVideoEnd() {

                            }

                            @Override
                            public void onVideoMute(boolean muted) {

                            }
                        });
                    }
                }

            }
            unifiedNativeAdView.setNativeAd(nativeAd);
        }

        /**
         * Clears the video lifecycle callbacks set in registerView; does nothing if no ad was
         * stored or it has no video controller.
         */
        public void unregisterView() {
            if (nativeAd != null) {
                if (nativeAd.getVideoController() != null){
                    nativeAd.getVideoController().setVideoLifecycleCallbacks(null);
                }
            }
        }

        @Override
        public ValueSet values() {
            return null;
        }
    }
}
