package com.tapsdk.tapad;

/**
 * An interstitial ad. Only its listener type is used here: InterstitialLandscapeView keeps the
 * listener passed to render().
 */
public interface TapInterstitialAd {

    interface InterstitialAdInteractionListener {
    }
}
