/*
 * Plays one source at a time with MediaPlayer, drawing into this TextureView's surface and
 * reporting lifecycle events to a MediaPlayerListener. setDataSource releases any earlier player
 * and prepares the new one asynchronously. A start before preparation only records the request,
 * and onPrepared then starts. The surface may arrive before or after the player, so both paths
 * attach it. While playing, a self-reposting task reports position and duration every 500 ms;
 * stop, completion, error and release remove it. Scaling is recomputed when the view, surface or
 * video size changes.
 */
package com.tencent.klevin.base.videoplayer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.tencent.klevin.base.log.KlevinLog;

import java.io.IOException;

/**
 * A video player on android.media.MediaPlayer that draws into a TextureView. Progress goes to its listener
 * every 500 ms while it plays.
 */
public class TextureVideoView extends TextureView implements VideoPlayer, TextureView.SurfaceTextureListener {

    private static final String TAG = "KLEVINSDK_videoPlayer";

    private MediaPlayer player;
    private String dataSource;
    private Surface surface;
    private boolean prepared;
    private boolean startWhenPrepared;
    private boolean started;
    private boolean soundOn = true;
    private ScaleType scaleType = ScaleType.DEFAULT;
    private MediaPlayerListener mediaPlayerListener;
    private VideoProgressListener progressListener;
    private OnInfoListener onInfoListener;

    /**
     * Reposts itself only while isPlaying is true, so the loop ends on its own after a pause.
     * start removes any pending copy before posting, so only one loop runs.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (progressListener != null) {
                    progressListener.onProgressChanged((int) getCurrentPosition(), (int) getDuration());
                }
                postDelayed(this, 500);
            }
        }
    };

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setMediaPlayerListener(MediaPlayerListener listener) {
        mediaPlayerListener = listener;
    }

    public void setVideoProgressListener(VideoProgressListener listener) {
        progressListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        applyScale();
    }

    /** The path or URL playing, null when none. */
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void setDataSource(String path) {
        // Releasing first clears prepared, started and startWhenPrepared, so state from an earlier
        // source does not carry over to the new one.
        releasePlayer();
        dataSource = path;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (mediaPlayerListener != null) {
                    mediaPlayerListener.onVideoPrepare();
                }
                // A start requested before preparation finished is honoured here; start now sees
                // prepared true and plays.
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onPlaybackStopped(true);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlaybackError(what, extra);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener as well.
                return true;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (onInfoListener != null) {
                    onInfoListener.onInfo(what, extra);
                }
                return false;
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                applyScale();
            }
        });
        // The surface exists only after onSurfaceTextureAvailable; if it comes later, that
        // callback attaches it instead.
        if (surface != null) {
            player.setSurface(surface);
        }
        // soundOn outlives players, so the current mute state is applied to each new one.
        applySound();
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            KlevinLog.error(TAG, "setDataSource failed: " + path + ", " + e);
            // A source that cannot be opened is reported through the same path as a playback
            // error, as an unknown error with an I/O extra code.
            onPlaybackError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    @Override
    public void start() {
        if (player == null) {
            return;
        }
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        startWhenPrepared = false;
        if (player.isPlaying()) {
            return;
        }
        player.start();
        removeCallbacks(progressTask);
        post(progressTask);
        // started is read before it is set, so the first start after a data source reports
        // onVideoStart, and later ones, such as after a pause, report onVideoResume.
        onPlaybackStarted(started);
        started = true;
    }

    @Override
    public void pause() {
        startWhenPrepared = false;
        // prepared is true only while player is non-null, because releasePlayer clears both
        // together. This check therefore also guards against a null player.
        if (prepared && player.isPlaying()) {
            player.pause();
            if (mediaPlayerListener != null) {
                mediaPlayerListener.onVideoPause();
            }
        }
    }

    @Override
    public void release() {
        // Read before releasePlayer, because releasing clears prepared and isPlaying would then be
        // false. Only a release during playback reports onVideoStop.
        boolean wasPlaying = isPlaying();
        releasePlayer();
        if (wasPlaying) {
            onPlaybackStopped(false);
        }
    }

    @Override
    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void mute() {
        soundOn = false;
        applySound();
    }

    public void unmute() {
        soundOn = true;
        applySound();
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    /** Playback started (resumed: not for the first time). */
    protected void onPlaybackStarted(boolean resumed) {
        if (mediaPlayerListener != null) {
            if (resumed) {
                mediaPlayerListener.onVideoResume();
            } else {
                mediaPlayerListener.onVideoStart();
            }
        }
    }

    /** Playback ended: at the video's end (completed), or stopped. */
    protected void onPlaybackStopped(boolean completed) {
        removeCallbacks(progressTask);
        if (mediaPlayerListener != null) {
            if (completed) {
                mediaPlayerListener.onVideoComplete();
            } else {
                mediaPlayerListener.onVideoStop();
            }
        }
    }

    protected void onPlaybackError(int what, int extra) {
        removeCallbacks(progressTask);
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onVideoError(what, extra);
        }
    }

    private void releasePlayer() {
        removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        dataSource = null;
        prepared = false;
        startWhenPrepared = false;
        started = false;
    }

    private void applySound() {
        if (player != null) {
            float volume = soundOn ? 1f : 0f;
            player.setVolume(volume, volume);
        }
    }

    // DEFAULT：按视频宽高比居中完整显示
    private void applyScale() {
        // This needs a prepared player and a laid-out view. If either is missing, it returns and
        // is retried from the size-change or surface callbacks.
        if (player == null || !prepared || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        if (scaleType != ScaleType.DEFAULT || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // The texture is stretched over the whole view by default, so each axis is scaled back to
        // the fitted video size. For example, a 1920x1080 video in a 1080x1920 view gives scale =
        // min(0.5625, 1.78) = 0.5625, an x factor of 1920*0.5625/1080 = 1 and a y factor of
        // 1080*0.5625/1920 ≈ 0.316. Pivoted on the centre, this shows a letterboxed 1080x607.5
        // picture.
        float scale = Math.min(viewWidth / videoWidth, viewHeight / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight, viewWidth / 2, viewHeight / 2);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A new Surface wraps the texture each time it becomes available, and
        // onSurfaceTextureDestroyed releases it.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
        applyScale();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets TextureView release the texture now, since the player has already
        // been detached from it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
