package com.tencent.klevin.listener;

/**
 * Result of an ad load, on the main thread: the ad, or an error code (AdErrorCode or the server's) and message.
 */
public interface AdLoadListener<T> {

    void onAdLoaded(T ad);

    void onAdLoadError(int code, String msg);
}
