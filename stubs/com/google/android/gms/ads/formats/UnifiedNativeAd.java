/*
 * Stand-in for the Google Mobile Ads SDK, 17.x API (not served): one native ad. Its assets name the ad unit; it has
 * one image and no video. Binding it to a UnifiedNativeAdView records the impression.
 */
package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd {

    private final String adUnitId;
    private AdListener adListener;
    private final VideoController videoController = new VideoController();

    public UnifiedNativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    /**
     * Text assets here are fixed strings built from the ad unit id, unlike the SDK, which returns
     * the assets the server sent.
     */
    public String getHeadline() {
        return "Ad " + adUnitId;
    }

    public String getBody() {
        return "Stand-in native ad of unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return "Stand-in advertiser";
    }

    public String getStore() {
        return "Stand-in store";
    }

    public Double getStarRating() {
        return null;
    }

    public NativeAd.Image getIcon() {
        return new NativeAd.Image(asset("icon.png"), 64, 64);
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(new NativeAd.Image(asset("image.png"), 1200, 628));
    }

    private Uri asset(String name) {
        return Uri.parse("https://ads.stand-in.invalid/" + adUnitId + "/" + name);
    }

    public VideoController getVideoController() {
        return videoController;
    }

    /**
     * Both listener setters ignore their argument here, so no mute or unconfirmed-click event ever
     * arrives.
     */
    public void setMuteThisAdListener(Object listener) {
    }

    public void setUnconfirmedClickListener(Object listener) {
    }

    public void destroy() {
        adListener = null;
    }

    void recordImpression() {
        if (adListener != null) {
            adListener.onAdImpression();
        }
    }

    void recordClick() {
        if (adListener != null) {
            adListener.onAdClicked();
            adListener.onAdOpened();
        }
    }
}
