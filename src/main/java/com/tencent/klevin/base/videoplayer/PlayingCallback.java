package com.tencent.klevin.base.videoplayer;

/**
 * Told when online playback starts and when it stops (stop, completion or error).
 */
public interface PlayingCallback {

    void onPlayStart();

    void onPlayStop();
}
