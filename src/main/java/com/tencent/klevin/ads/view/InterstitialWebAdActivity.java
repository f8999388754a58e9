/*
 * Shows a web-template interstitial in two steps. onCreate sets an empty container and asks
 * WebTemplateCache for the template, and both cache callbacks hop to the UI thread. render then
 * builds the WebAdView in that container, wires its events to the pending listener, and loads the
 * HTML only if loadWebAd succeeded. Every failure path goes through fail, which reports onAdError
 * and finishes. onDestroy releases the web view only if one was built.
 */
package com.tencent.klevin.ads.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.klevin.ad.common.AdErrorCode;
import com.tencent.klevin.ad.common.InterstitialAdImpl;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.widget.webad.AdEventListener;
import com.tencent.klevin.ads.widget.webad.WebAdView;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.click.AdClickManager;
import com.tencent.klevin.utils.MainThreadRunner;
import com.tencent.klevin.webcache.WebTemplateCache;

/**
 * A web-template interstitial's screen (extra "adInfo"; when the config's interstitial_web_enable is on): a
 * {@link WebAdView} of the ad's web template fills it, and its events go to InterstitialAdImpl's pending listener.
 * The page closes it (or the back key). A click opens the video's detail page for a video ad, else goes to
 * AdClickManager.
 */
public class InterstitialWebAdActivity extends Activity {

    private static final String TAG = "KLEVINSDK_interstitialWebAd";

    private InterstitialAd.InterstitialAdListener listener;
    private AdInfo adInfo;
    private FrameLayout container;
    private WebAdView webAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adInfo = (AdInfo) getIntent().getSerializableExtra("adInfo");
        // Taking then clearing the pending listener ties it to this screen; a null listener just
        // skips every callback.
        listener = InterstitialAdImpl.getPendingListener();
        InterstitialAdImpl.clearPendingListener();
        container = new FrameLayout(this);
        // The container is on screen before the fetch, so render can add the web view whenever the
        // template arrives.
        setContentView(container);
        WebTemplateCache.getInstance().fetchWebTemplate(adInfo, new WebTemplateCache.TemplateCallback() {
            @Override
            public void onSuccess(final String template) {
                // Posted to the UI thread because render builds views, whatever thread the cache
                // calls back on.
                MainThreadRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        render(template);
                    }
                });
            }

            @Override
            public void onFailure() {
                MainThreadRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fail(AdErrorCode.AD_WEB_LOAD_FAILED.code, AdErrorCode.AD_WEB_LOAD_FAILED.message);
                    }
                });
            }
        });
    }

    private void render(String template) {
        // The template can arrive after the screen began finishing; building then would create a
        // web view that onDestroy, perhaps already run, would never release.
        if (isFinishing()) {
            return;
        }
        webAdView = new WebAdView(this, container, adInfo, null, template);
        webAdView.setEventListener(new AdEventListener() {
            @Override
            public void onAdShow() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClose() {
                // The page's close takes the back path, so onAdClosed is reported and the screen
                // finishes the same way.
                onBackPressed();
            }

            @Override
            public void onAdClick(int area) {
                if (listener != null) {
                    listener.onAdClick();
                }
                // jumpToAdDetailPage returns false when the ad has no video, and only then does
                // the click manager handle the click.
                if (!webAdView.jumpToAdDetailPage()) {
                    AdClickManager.onAdClick(adInfo, null, null);
                }
            }

            @Override
            public void onAdError(int code, String message) {
                fail(code, message);
            }

            @Override
            public void onRenderSuccess() {
                KlevinLog.debug(TAG, "render success");
            }
        });
        // False means the web view could not be set up, so loadHtml is skipped and the
        // create-failed code is reported instead.
        if (!webAdView.loadWebAd()) {
            fail(AdErrorCode.AD_CREATE_WEBVIEW_FAILED.code, AdErrorCode.AD_CREATE_WEBVIEW_FAILED.message);
            return;
        }
        webAdView.loadHtml();
    }

    /**
     * Reports the error and finishes; this path sends no onAdClosed.
     */
    private void fail(int code, String message) {
        if (listener != null) {
            listener.onAdError(code, message);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (listener != null) {
            listener.onAdClosed();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the template fetch failed, or when render returned early for a finishing
        // screen.
        if (webAdView != null) {
            webAdView.release();
        }
    }
}
