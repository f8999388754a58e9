package com.tencent.klevin.base.videoplayer;

/**
 * A video player and what it tells of its playback.
 */
public interface VideoPlayer {

    void setDataSource(String path);

    /** Starts or resumes; before the video is prepared, it starts once prepared. */
    void start();

    void pause();

    void release();

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    interface MediaPlayerListener {
        void onVideoPrepare();

        void onVideoPause();

        void onVideoStart();

        void onVideoResume();

        void onVideoStop();

        void onVideoComplete();

        void onVideoError(int what, int extra);
    }

    interface VideoProgressListener {
        /** ms */
        void onProgressChanged(int position, int duration);
    }

    interface OnInfoListener {
        /** MediaPlayer's info codes (3: first video frame rendered). */
        void onInfo(int what, int extra);
    }
}
