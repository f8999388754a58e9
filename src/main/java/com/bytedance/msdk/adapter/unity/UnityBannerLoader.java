/*
 * Loads a Unity banner for the mediation layer and exposes it as a bridge object. realLoader
 * stores the context, slot and bridge, then has a new UnityBannerAd load the banner. If the Unity
 * SDK is not yet initialized, loading is put off by posting messages to a background
 * HandlerThread. handleMsg retries the load on each message until init finishes or the retry
 * budget runs out. The banner itself is built and loaded on the main thread, and its listener
 * callbacks become notifyAdSuccess, notifyAdFailed or event calls on mGMAd.
 */
package com.bytedance.msdk.adapter.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.JProtect;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationAdLoaderImpl;
import com.bytedance.sdk.openadsdk.mediation.bridge.MediationBaseAdBridge;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationAdSlotValueSet;
import com.bytedance.sdk.openadsdk.mediation.bridge.valueset.MediationValueUtil;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unity 横幅广告
 * <p>
 * Unity banner ad load management class
 */
public class UnityBannerLoader extends MediationAdLoaderImpl implements WeakHandler.IHandler {
    private Bridge bridge;
    private MediationAdSlotValueSet adSlotValueSet;
    private Context context;
    private WeakHandler handler = null;
    private HandlerThread handlerThread = null;
    public static final String TAG = UnityBannerLoader.class.getSimpleName();
    private UnityBannerAd bannerAd = null;
    /**
     * Retry budget of 0xff, which is 255 polls. At one poll every 50 ms, that gives Unity about
     * 12.75 seconds to finish initializing before the load fails.
     */
    private final AtomicInteger retryCount = new AtomicInteger(0xff);

    @Override
    public void realLoader(Context context, MediationAdSlotValueSet adSlotValueSet) {
        if (context == null || adSlotValueSet == null) {
            notifyAdFailed(80001, "context is null or adSlotValueSet is null");
            return;
        }

        this.context = context;
        this.adSlotValueSet = adSlotValueSet;
        this.bridge = getGMBridge();

        bannerAd = new UnityBannerAd();
        // The context is cast to Activity because loadBanner builds the BannerView from an
        // Activity.
        bannerAd.loadBanner((Activity) context);
    }

    // Polls until Unity is initialized, retrying the banner load a limited number of times.
    @Override
    public void handleMsg(Message message) {
        // Messages with what 1 are sent only by loadBanner. Each one retries the load and spends
        // one unit of budget, so starting from 255 the budget reaches 0 after 255 polls.
        if (message.what == 1) {
            if (bannerAd != null && retryCount.get() > 0) {
                // If Unity has become initialized, this call posts the real load to the main
                // thread; otherwise it schedules the next poll 50 ms later.
                bannerAd.loadBanner((Activity) context);

                retryCount.decrementAndGet();
            }
        }

        // Once Unity is initialized or the budget reaches zero, the polling thread is shut down, so
        // no further polls run. A budget used up without init fails the load.
        boolean initialized = UnityAds.isInitialized();
        if ((retryCount.get() <= 0 || initialized) && bannerAd != null) {
            bannerAd.stopHandlerThread();
            if (!initialized) {
                notifyAdFailed(80001, "unity is not initialized");
            }
        }
    }

    /**
     * Wraps one BannerView as a mediation ad. It builds the view, turns the view's listener
     * callbacks into loader notifications or mGMAd calls, and answers the bridge's call requests.
     */
    class UnityBannerAd extends MediationBaseAdBridge implements BannerView.IListener {

        private BannerView bannerView;
        private volatile boolean destroyed = false;

        UnityBannerAd() {
            super(UnityBannerLoader.this.adSlotValueSet, UnityBannerLoader.this.bridge);
        }

        @JProtect
        void loadBanner(final Activity activity) {
            // If Unity is already initialized, the banner loads on the main thread. Otherwise a poll
            // is scheduled 50 ms later on a background thread.
            if (UnityAds.isInitialized()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        bannerView = new BannerView(activity, UnityBannerLoader.this.getAdnId(), UnityBannerSize.getDynamicSize(activity.getApplicationContext()));
                        bannerView.setListener(UnityBannerAd.this);
                        bannerView.load();
                    }
                });
                return;
            }
            // The thread and handler are created lazily and kept across polls, so repeated retries
            // reuse a single background looper.
            if (handlerThread == null) {
                handlerThread = new HandlerThread("unity-banner");
                handlerThread.start();
            }
            if (handler == null) {
                handler = new WeakHandler(handlerThread.getLooper(), UnityBannerLoader.this);
            }
            handler.sendEmptyMessageDelayed(1, 50);
        }

        private void stopHandlerThread() {
            if (handlerThread != null) {
                try {
                    // Quitting the looper drops any poll still queued, which is how a pending
                    // retry is cancelled. The fields are cleared so that a later loadBanner starts
                    // a fresh thread.
                    handlerThread.getLooper().quit();
                    handlerThread.quit();
                    handlerThread = null;
                    handler = null;
                } catch (Throwable ignored) {
                }
            }

        }

        @Override
        public void onDestroy() {
            destroyed = true;
            stopHandlerThread();
            // The view is torn down on the main thread, where it was created. Clearing the
            // listener first keeps any late callback from reaching this destroyed ad.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (bannerView != null) {
                        bannerView.setListener(null);
                        bannerView.destroy();
                    }
                }
            });
        }

        @Override
        public boolean hasDestroyed() {
            return destroyed;
        }

        @JProtect
        private View getBannerView() {
            return bannerView;
        }

        // only the first one notified
        private boolean loadReported = false;

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            // Load and failure share this flag, so only the first callback of either kind is
            // reported and any later one is ignored.
            if (loadReported) return;
            loadReported = true;
            UnityBannerLoader.this.notifyAdSuccess(this, mGMAd);
        }


        @Override
        @JProtect
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo error) {
            if (loadReported) return;
            loadReported = true;
            if (error != null) {
                UnityBannerLoader.this.notifyAdFailed(80001, error.errorMessage);
            } else {
                UnityBannerLoader.this.notifyAdFailed(80001, "error is null");
            }
        }

        @Override
        @JProtect
        public void onBannerClick(BannerView bannerView) {
            // A click is forwarded as event 1009 and leaving the app as 1016, in each case only
            // when mGMAd is set.
            if (mGMAd != null) {
                mGMAd.call(1009, null, Void.class);
            }
        }

        @Override
        @JProtect
        public void onBannerLeftApplication(BannerView bannerView) {
            if (mGMAd != null) {
                mGMAd.call(1016, null, Void.class);
            }
        }

        @Override
        public <T> T call(int method, ValueSet obj, Class<T> returnType) {
            // 6081 returns the banner view, which stays null until the main-thread load has run.
            // 8121 returns the ready status, 8120 the destroyed flag, and 8109 destroys the ad.
            // Every other code, including 8109 after destroying, returns the default from
            // checkClassType.
            if (method == 6081) {
                return (T) getBannerView();
            } else if (method == 8121) {
                return (T) isReadyStatus();
            } else if (method == 8120) {
                return (T) Boolean.valueOf(hasDestroyed());
            } else if (method == 8109) {
                onDestroy();
            }
            return MediationValueUtil.checkClassType(returnType);
        }

        @Override
        public ValueSet values() {
            return null;
        }
    }
}
