package com.tencent.klevin.ads.nativ.view;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.klevin.ads.widget.video.KlevinAdTextureVideoView;
import com.tencent.klevin.ads.widget.video.KlevinVideoControllerView;

/**
 * Hands an ad's video over to its detail page: frees the views of the list item, and keeps the video's size,
 * sound and control mode for the page.
 */
public class NativeViewHelper {

    private static volatile int videoWidth;
    private static volatile int videoHeight;
    private static volatile boolean soundOn = true;
    private static volatile int controlMode = 1;

    /** True when the player has no video to play (none, or released). */
    public static boolean isVideoInvalid(KlevinAdTextureVideoView videoView) {
        return videoView == null || videoView.getDataSource() == null;
    }

    public static void detachView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void releaseVideoView(KlevinAdTextureVideoView videoView) {
        if (videoView != null) {
            videoView.release();
        }
    }

    /** Takes the listener off the controls it was set on. */
    public static void clearControllerListener(KlevinVideoControllerView.ControllerListener listener) {
        if (listener != null && listener.getController() != null) {
            listener.getController().setControllerListener(null);
        }
    }

    public static void setVideoWidth(int width) {
        videoWidth = width;
    }

    public static void setVideoHeight(int height) {
        videoHeight = height;
    }

    public static void saveSoundState(boolean on) {
        soundOn = on;
    }

    public static void saveControlMode(int mode) {
        controlMode = mode;
    }

    public static int getVideoWidth() {
        return videoWidth;
    }

    public static int getVideoHeight() {
        return videoHeight;
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static int getControlMode() {
        return controlMode;
    }
}
