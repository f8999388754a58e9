/*
 * Adds ad reporting to the base player's playback hooks. A fresh start reports video_play and a
 * completed stop reports video_complete, both with the current position, while resumes and other
 * stops are not reported. When playOnline is set, start, stop and error also reach the playing
 * callback. setVideoController links the two both ways, and an up-touch shows the controls unless
 * that is disabled.
 */
package com.tencent.klevin.ads.widget.video;

import android.content.Context;
import android.view.MotionEvent;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.videoplayer.PlayingCallback;
import com.tencent.klevin.base.videoplayer.TextureVideoView;
import com.tencent.klevin.core.report.LogReporter;

/**
 * An ad's video player: reports its play and completion for the ad, drives its controller, and tells the
 * playing callback of online playback.
 */
public class KlevinAdTextureVideoView extends TextureVideoView {

    private AdInfo adInfo;
    private String reportModule;
    private boolean disableChangeControllerVisibility;
    private KlevinVideoControllerView controller;
    private boolean playOnline;
    private PlayingCallback playingCallback;

    public KlevinAdTextureVideoView(Context context) {
        super(context);
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setReportModule(String reportModule) {
        this.reportModule = reportModule;
    }

    /** True: a touch on the video does not show the controls. */
    public void setDisableChangeControllerVisibility(boolean disable) {
        disableChangeControllerVisibility = disable;
    }

    public void setVideoController(KlevinVideoControllerView controller) {
        this.controller = controller;
        // Hands this player to the controller so its buttons and progress drive and read it; the
        // controller must not be null.
        controller.setPlayer(this);
    }

    public void setPlayOnline(boolean playOnline) {
        this.playOnline = playOnline;
    }

    public void setPlayingCallback(PlayingCallback callback) {
        playingCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP counts, so one tap shows the controls once; the event still goes on to
        // the base class.
        if (event.getAction() == MotionEvent.ACTION_UP && !disableChangeControllerVisibility && controller != null) {
            controller.showControls();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPlaybackStarted(boolean resumed) {
        // resumed is true after a pause, so the play report comes once per fresh start.
        if (!resumed) {
            report("video_play");
        }
        if (playOnline && playingCallback != null) {
            playingCallback.onPlayStart();
        }
        super.onPlaybackStarted(resumed);
    }

    @Override
    protected void onPlaybackStopped(boolean completed) {
        if (completed) {
            report("video_complete");
        }
        if (playOnline && playingCallback != null) {
            playingCallback.onPlayStop();
        }
        super.onPlaybackStopped(completed);
    }

    @Override
    protected void onPlaybackError(int what, int extra) {
        if (playOnline && playingCallback != null) {
            // An error also ends online playback, so the callback hears a stop.
            playingCallback.onPlayStop();
        }
        super.onPlaybackError(what, extra);
    }

    private void report(String cmd) {
        // Nothing is reported without adInfo; the long position is cast to int ms.
        if (adInfo != null) {
            LogReporter.reportEvent(reportModule, adInfo.getRequestId(), cmd, 0, "", "", 0, "", "success",
                    adInfo.getPosition(), (int) getCurrentPosition());
        }
    }
}
