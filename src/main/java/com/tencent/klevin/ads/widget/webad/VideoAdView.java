package com.tencent.klevin.ads.widget.webad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.videoplayer.VideoPlayer;

/**
 * The video of a web-template ad, played natively in an overlay at the place that the page gives.
 */
public interface VideoAdView {

    /** The view to add over the page (after buildVideoView). */
    View getView();

    void play();

    void pauseVideo(boolean byUser);

    void release();

    void showControls();

    boolean isPlaying();

    boolean isVisibleOnScreen();

    void setup(Context context, AdInfo adInfo, ViewGroup rootView);

    void setSoundOn(boolean on);

    void setListener(Listener listener);

    void setProgressListener(ProgressListener listener);

    void setClickListener(ClickListener listener);

    void setMediaPlayerListener(VideoPlayer.MediaPlayerListener listener);

    /** Allows playing the video online before it has been downloaded. */
    void setDownloadEnabled(boolean enabled);

    void setPlayCondition(PlayCondition condition);

    void onVideoLoaded(int width, String path);

    /** Builds the player for the place (px) that the page gives. */
    void buildVideoView(int left, int top, int width, int height);

    boolean isSoundOn();

    boolean openDetailPage();

    /** 1 auto play, 0 auto play on wifi, else no auto play. */
    void setControlMode(int controlMode);

    void showCover();

    void requestPlay();

    long getCurrentPosition();

    /** The video's local file, once downloaded. */
    void onDownloadFinished(String path);

    interface Listener {
        void onPause();

        void onResume();
    }

    interface ClickListener {
        void onControllerClick();

        void onPlayStateChanged(boolean playing);

        void onClick();
    }

    interface ProgressListener {
        void onProgressUpdate(int position, int duration);
    }

    interface PlayCondition {
        boolean canPlay();
    }
}
