package com.tencent.klevin.listener;

/**
 * What every ad's show listener hears: an error with its code (AdErrorCode) and message.
 */
public interface AdListener {

    void onAdError(int code, String msg);
}
