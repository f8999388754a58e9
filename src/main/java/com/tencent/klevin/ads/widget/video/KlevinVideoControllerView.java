/*
 * Draws the control overlay in code and drives a VideoPlayer that the player view hands in through
 * setPlayer. The play and replay buttons call togglePlay, which pauses or starts the player,
 * restarts progress polling and resets the overlay, then tells the listener. A click on the
 * overlay itself goes to onControllerClick. Progress is polled every 500 ms by a posted Runnable
 * while the player reports playing. init sets the state before playback according to controlMode,
 * and showCompleteView swaps play for replay at the end.
 */
package com.tencent.klevin.ads.widget.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.klevin.base.videoplayer.VideoPlayer;

/**
 * The controls over an ad's video, laid out in code: cover image, play/pause button, progress bar, an error
 * line and a replay button at the end. A click on it goes to the controller listener.
 */
public class KlevinVideoControllerView extends FrameLayout {

    /** Told of clicks on the controls; {@link #getController} is the view it is set on. */
    public abstract static class ControllerListener {
        /**
         * Set by setControllerListener; stays null until the listener is set on a view.
         */
        private KlevinVideoControllerView controller;

        public abstract void onControllerClick();

        public abstract void onPlayToggle();

        public KlevinVideoControllerView getController() {
            return controller;
        }
    }

    private final ImageView cover;
    private final TextView playButton;
    private final TextView errorView;
    private final TextView replayButton;
    private final ProgressBar progressBar;
    private VideoPlayer player;
    private ControllerListener listener;
    private int controlMode;
    private String coverUrl;
    /**
     * Default true: reset keeps the cover visible while the player is not yet playing.
     */
    private boolean showCoverWhenLoading = true;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    public KlevinVideoControllerView(Context context) {
        super(context);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(cover, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // All three start hidden and centered; later show and hide calls decide which one appears.
        playButton = button(context, "Play", Color.rgb(0, 120, 215));
        errorView = button(context, "Video unavailable", Color.rgb(200, 40, 40));
        replayButton = button(context, "Replay", Color.rgb(0, 150, 80));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        replayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replay hides itself, then togglePlay starts the player, which is no longer
                // playing at the end.
                replayButton.setVisibility(GONE);
                togglePlay();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onControllerClick();
                }
            }
        });
    }

    private TextView button(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(32, 16, 32, 16);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(16);
        view.setBackground(background);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }

    void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    public void setControllerListener(ControllerListener listener) {
        // Back-link so that getController returns this view; passing null clears the callbacks.
        if (listener != null) {
            listener.controller = this;
        }
        this.listener = listener;
    }

    /** 1 auto play, 0 auto play on wifi, else none. */
    public void setControlMode(int controlMode) {
        this.controlMode = controlMode;
    }

    public void setCoverUrl(String url) {
        coverUrl = url;
        // An empty URL loads nothing, and showCover then leaves the cover hidden.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getContext()).load(url).into(cover);
        }
    }

    public void setShowCoverWhenLoading(boolean show) {
        showCoverWhenLoading = show;
    }

    /** The state before playback: cover, and the play button unless the video plays by itself (mode 1). */
    public void init() {
        errorView.setVisibility(GONE);
        replayButton.setVisibility(GONE);
        progressBar.setProgress(0);
        showCover();
        // Mode 0 also gets the play button here, as does any other value except 1.
        if (controlMode != 1) {
            showPlayButton();
        }
    }

    /** The state while playing: only the progress bar (the cover while loading, if so set). */
    public void reset() {
        boolean playing = player != null && player.isPlaying();
        errorView.setVisibility(GONE);
        replayButton.setVisibility(GONE);
        // The cover shows only when the player is not playing and showCoverWhenLoading allows it.
        cover.setVisibility(!playing && showCoverWhenLoading ? VISIBLE : GONE);
        playButton.setText(playing ? "Pause" : "Play");
    }

    public void showControls() {
        progressBar.setVisibility(VISIBLE);
        playButton.setText(player != null && player.isPlaying() ? "Pause" : "Play");
    }

    public void setProgress(int percent) {
        progressBar.setProgress(percent);
    }

    /** Shows the player's progress, again every 500 ms while it plays. */
    public void updateProgress() {
        // Any pending tick is cleared first, so repeated calls never stack two polling loops.
        removeCallbacks(progressTask);
        if (player == null) {
            return;
        }
        long duration = player.getDuration();
        // An unknown duration (0 or less) skips the update and avoids dividing by zero; 15000 of
        // 60000 ms gives 25.
        if (duration > 0) {
            setProgress((int) (player.getCurrentPosition() * 100 / duration));
        }
        // Polling stops by itself once paused or finished; togglePlay restarts it.
        if (player.isPlaying()) {
            postDelayed(progressTask, 500);
        }
    }

    public void showCover() {
        // Without a cover URL nothing was loaded into the cover, so it stays hidden.
        if (!TextUtils.isEmpty(coverUrl)) {
            cover.setVisibility(VISIBLE);
        }
    }

    public void hideCover() {
        cover.setVisibility(GONE);
    }

    public void showError() {
        errorView.setVisibility(VISIBLE);
    }

    public void hideError() {
        errorView.setVisibility(GONE);
    }

    public void showPlayButton() {
        playButton.setVisibility(VISIBLE);
    }

    public void hidePlayButton() {
        playButton.setVisibility(GONE);
    }

    public void showCompleteView() {
        // Polling stops so the bar stays at 100 instead of being rewritten.
        removeCallbacks(progressTask);
        setProgress(100);
        playButton.setVisibility(GONE);
        replayButton.setVisibility(VISIBLE);
    }

    private void togglePlay() {
        if (player != null) {
            if (player.isPlaying()) {
                // Only starting hides the cover here; after either branch, reset sets the cover
                // and the label from the new state.
                player.pause();
            } else {
                player.start();
                hideCover();
            }
            updateProgress();
            reset();
        }
        // The listener hears the toggle even when no player is set.
        if (listener != null) {
            listener.onPlayToggle();
        }
    }
}
