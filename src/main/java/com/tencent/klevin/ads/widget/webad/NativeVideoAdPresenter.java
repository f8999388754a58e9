/*
 * Plays a native video ad by wrapping a texture video player and its controller view in one media
 * view. The video comes from a downloaded file or, when there is none, is streamed through a
 * ResourceListener service. Callers set the presenter up with an ad, set listeners and flags, and
 * then build the view. Playback state lives in one integer (idle, playing, prepared, paused,
 * completed) that play, pause, player callbacks and completion update. A task that re-posts itself
 * on the main thread starts when the view is attached or becomes visible; every 500 ms it
 * auto-plays the ad when on screen and pauses it when it leaves. onDownloadFinished stores the
 * local path and re-checks playback, and openDetailPage passes the views, size, sound and control
 * mode to NativeViewHelper before starting a detail activity.
 */
package com.tencent.klevin.ads.widget.webad;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkManager;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.ads.bean.AdVideoInfo;
import com.tencent.klevin.ads.nativ.view.NativeAdDetailActivity;
import com.tencent.klevin.ads.nativ.view.NativeMediaView;
import com.tencent.klevin.ads.nativ.view.NativeViewHelper;
import com.tencent.klevin.ads.nativ.view.ViewClickListener;
import com.tencent.klevin.ads.widget.video.KlevinAdTextureVideoView;
import com.tencent.klevin.ads.widget.video.KlevinVideoControllerView;
import com.tencent.klevin.ads.widget.video.ViewStatusListener;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.router.ServiceRouter;
import com.tencent.klevin.base.videoplayer.PlayingCallback;
import com.tencent.klevin.base.videoplayer.ScaleType;
import com.tencent.klevin.base.videoplayer.TextureVideoView;
import com.tencent.klevin.base.videoplayer.VideoPlayer;
import com.tencent.klevin.config.ResourceListener;
import com.tencent.klevin.core.report.LogReporter;
import com.tencent.klevin.utils.AssetReader;
import com.tencent.klevin.utils.MainThreadRunner;
import com.tencent.klevin.utils.NetworkUtils;
import com.tencent.klevin.utils.ViewVisibilityUtils;

public class NativeVideoAdPresenter implements VideoAdView {
    private static final String TAG = "KLEVINSDK_webAd";
    /**
     * Receives onPause and onResume, which notifyPaused and notifyResumed always deliver through
     * posts to the main thread.
     */
    private VideoAdView.Listener listener;
    private VideoAdView.ClickListener clickListener;
    private VideoAdView.ProgressListener progressListener;
    /**
     * Outer player listener; the internal listener built in buildVideoViewInternal updates this
     * presenter's state first and then forwards each player event here.
     */
    private VideoPlayer.MediaPlayerListener mediaPlayerListener;
    /**
     * True between the media view's attach and detach callbacks; refreshVideoState uses it to
     * start polling for a view that is attached but not on screen.
     */
    private boolean attached;
    /**
     * Set once loading has ended, by onVideoLoaded or by a missing downloaded file; until then
     * updateControllerUi does nothing.
     */
    private boolean loaded;
    /**
     * Kept so that a sound preference set before the player exists is applied when
     * buildVideoViewInternal creates the player.
     */
    private boolean soundOn = true;
    private KlevinAdTextureVideoView videoView;
    private KlevinVideoControllerView controllerView;
    private NativeMediaView mediaView;
    private AdVideoInfo videoInfo;
    private String videoPath;  // null means not downloaded
    private Context context;
    /**
     * Only equality with playState matters, not numeric order. progressTask keeps polling in
     * PLAYING and PREPARED, and in IDLE only when download is enabled.
     */
    private final static int STATE_PREPARED = 2;
    private final static int STATE_PLAYING = 1;
    private final static int STATE_PAUSED = 3;
    private final static int STATE_COMPLETED = 4;
    private final static int STATE_IDLE = 0;
    /**
     * Control mode read by shouldAutoPlay: 1 always auto-plays, 0 auto-plays only on Wi-Fi, and
     * any other value never does. It is also passed on to the detail page.
     */
    private int playPolicy = 1;
    private int playState = STATE_IDLE;
    /**
     * Stops progressTask from being posted twice; it stays true while the task re-posts itself and
     * only stopProgressTimer clears it.
     */
    private boolean progressScheduled;
    /**
     * While false, play refuses to start until a downloaded path exists, and the build hides the
     * play button while there is none.
     */
    private boolean downloadEnabled = false;
    private AdInfo adInfo;
    /**
     * One-shot flag, so only the first rendering-start event after playStartTime is measured.
     */
    private volatile boolean firstFrameShown = false;
    private volatile long playStartTime = 0;
    private String reportModule;
    private VideoAdView.PlayCondition playCondition = null;
    /**
     * True when the source was handed to ResourceListener instead of a local path; it gates the
     * first-frame report and decides which controller UI updateControllerUi shows.
     */
    private boolean playingOnline;
    /**
     * Ensures the data source is chosen at most once; later play calls only restart the source
     * already set.
     */
    private volatile boolean sourceSet;

    @Override
    public View getView() {
        return mediaView;
    }

    @Override
    public void play() {
        if (videoView == null) {
            return;
        }
        // With no file and download mode off, nothing starts; with download mode on, the streaming
        // branch below is used.
        if (!downloadEnabled && TextUtils.isEmpty(videoPath)) {
            KlevinLog.debug(TAG, "play with download not enable, video has not download");
            return;
        }
        // Replaying after completion rewinds the controller's progress bar to 0 before the
        // restart.
        if (isCompleted()) {
            if (controllerView != null) {
                controllerView.setProgress(0);
            }
        }
        // State becomes playing before start, so the polling task treats the video as playing even
        // before the player's start callback arrives.
        setPlayState(STATE_PLAYING);
        if (!sourceSet) {
            // A local file wins. Otherwise the URL goes to the ResourceListener service, and
            // whether that service exists decides if online playback is set up.
            if (!TextUtils.isEmpty(videoPath)) {
                videoView.setDataSource(videoPath);
                playingOnline = false;
            } else {
                KlevinLog.debug(TAG, "play with video cache: " + videoInfo.getUrl());
                ResourceListener resourceListener = ServiceRouter.getInstance().getService(ResourceListener.class);
                if (resourceListener != null) {
                    resourceListener.onStateChanged(videoView, videoInfo.getUrl());
                    videoView.setPlayOnline(true);
                    // While streaming, playback callbacks drive the controller: start clears the
                    // error and shows the controls, stop resets the controller.
                    videoView.setPlayingCallback(new PlayingCallback() {
                        @Override
                        public void onPlayStart() {
                            if (NativeVideoAdPresenter.this.controllerView != null) {
                                NativeVideoAdPresenter.this.controllerView.hideError();
                                NativeVideoAdPresenter.this.controllerView.showControls();
                            }
                        }

                        @Override
                        public void onPlayStop() {
                            NativeVideoAdPresenter.this.resetControllerView();
                        }
                    });
                    playingOnline = true;
                }
            }
            // Set even when no ResourceListener was found, so this block runs only on the first
            // call.
            sourceSet = true;
        }
        videoView.start();
        // Start time for the first-frame cost that the info listener computes.
        playStartTime = System.currentTimeMillis();
        // After 500 ms, reset the controller and refresh its progress so it reflects the started
        // playback; errors are reported rather than thrown on the main thread.
        MainThreadRunner.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (controllerView != null) {
                        resetControllerView();
                        controllerView.updateProgress();
                    }
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        }, 500);
        if (controllerView != null) {
            controllerView.hideCover();
        }
    }

    private void resetControllerView() {
        if (controllerView != null) {
            controllerView.reset();
        }
    }

    @Override
    public void pauseVideo(boolean byUser) {
        // When NativeViewHelper reports the player as invalid, the video is only marked prepared,
        // so the polling task may try auto-play again.
        if (NativeViewHelper.isVideoInvalid(videoView)) {
            setStatePrepared();
            return;
        }
        if (videoView == null) {
            return;
        }
        // A completed video keeps its state, so polling stops instead of restarting it. A user
        // pause becomes PAUSED, which ends polling so auto-play does not undo it; a system pause
        // (off screen or detached) becomes PREPARED, which polling resumes once the view is
        // visible.
        if (!isCompleted()) {
            setPlayState(byUser ? STATE_PAUSED : STATE_PREPARED);
        }
        videoView.pause();
        KlevinLog.debug(TAG, "native video ad pause video");
    }

    @Override
    public void release() {
        // Polling stops before the views are released below, so progressTask no longer acts on
        // them.
        stopProgressTimer();
        notifyPaused();
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        if (mediaView != null) {
            mediaView.removeAllViews();
            mediaView = null;
        }
        videoPath = null;
    }

    private void tryAutoPlay() {
        // Polling never restarts a completed video; requestPlay still applies the auto-play
        // policy.
        if (isVisibleOnScreen() && !isCompleted()) {
            requestPlay();
        }
    }

    private void updateControllerForStreaming() {
        // Only called when download is disabled: with nothing downloaded, the play button is
        // hidden.
        if (TextUtils.isEmpty(videoPath)) {
            if (controllerView != null) {
                controllerView.hidePlayButton();
            }
        }
    }

    private void updateControllerForDownload() {
        if (!TextUtils.isEmpty(videoPath)) {
            // A downloaded file makes manual play possible, so the button is shown unless the
            // video is already playing.
            if (controllerView != null && playState != STATE_PLAYING) {
                controllerView.showPlayButton();
            }
        }
    }

    private void startProgressTimer() {
        if (progressScheduled) {
            return;
        }
        progressScheduled = true;
        // First tick comes after 500 ms; progressTask then re-posts itself for as long as its
        // state allows.
        MainThreadRunner.postDelayed(progressTask, 500);
    }

    private void stopProgressTimer() {
        // Removing pending posts and clearing the flag together lets startProgressTimer schedule
        // the task afresh.
        MainThreadRunner.remove(progressTask);
        progressScheduled = false;
    }

    private void onPlaybackStart() {
        // Called from the player's start callback. An invalid player turns a completed state into
        // prepared instead of playing.
        if (NativeViewHelper.isVideoInvalid(videoView)) {
            if (isCompleted()) {
                setStatePrepared();
            }
            return;
        }
        setPlayState(STATE_PLAYING);
    }

    private void pauseIfNotVisible() {
        if (!isVisibleOnScreen()) {
            pauseVideo(false);
        }
    }

    private void buildVideoViewInternal() {
        // The build runs once per media view; release clears mediaView, so a later build creates
        // new views.
        if (mediaView != null) {
            return;
        }
        videoView = new KlevinAdTextureVideoView(context);
        videoView.setAdInfo(adInfo);
        videoView.setReportModule(reportModule);
        videoView.setDisableChangeControllerVisibility(true);
        videoView.setKeepScreenOn(true);
        // Applies the remembered sound preference to the new player.
        setSoundOn(soundOn);
        videoView.setMediaPlayerListener(new VideoPlayer.MediaPlayerListener() {
            @Override
            public void onVideoPrepare() {
                if (mediaPlayerListener != null) {
                    mediaPlayerListener.onVideoPrepare();
                }
            }

            @Override
            public void onVideoPause() {
                if (mediaPlayerListener != null) {
                    mediaPlayerListener.onVideoPause();
                }
            }

            @Override
            public void onVideoStart() {
                onPlaybackStart();
                if (mediaPlayerListener != null) {
                    mediaPlayerListener.onVideoStart();
                }
            }

            @Override
            public void onVideoResume() {
                if (mediaPlayerListener != null) {
                    mediaPlayerListener.onVideoResume();
                }
            }

            @Override
            public void onVideoStop() {
                if (mediaPlayerListener != null) {
                    mediaPlayerListener.onVideoStop();
                }
            }

            @Override
            public void onVideoComplete() {
                // The completed state makes the next polling tick stop the timer and keeps pauses
                // and auto-play from changing it.
                setStateCompleted();
                if (controllerView != null) {
                    controllerView.showCompleteView();
                    controllerView.showCover();
                }
                if (mediaPlayerListener != null) {
                    mediaPlayerListener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError(int what, int extra) {
                KlevinLog.debug(TAG, "onVideoError what: " + what + ", extra: " + extra);
                if (mediaPlayerListener != null) {
                    mediaPlayerListener.onVideoError(what, extra);
                }
            }
        });
        videoView.setVideoProgressListener(new VideoPlayer.VideoProgressListener() {
            @Override
            public void onProgressChanged(int currTime, int duration) {
                if (progressListener != null) {
                    progressListener.onProgressUpdate(currTime, duration);
                }
            }
        });
        videoView.setOnInfoListener(new VideoPlayer.OnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // first video frame rendered
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // Example: play started at 10000 ms and the first frame renders at 10420 ms,
                    // so costTime is 420. It is logged only for online playback, and later
                    // rendering-start events are ignored.
                    if (firstFrameShown) {
                        return;
                    }
                    int costTime = (int) (System.currentTimeMillis() - playStartTime);
                    if (playingOnline) {
                        KlevinLog.debug(TAG, "play report first frame duration: " + costTime);
                        LogReporter.logEvent(reportModule, adInfo.getRequestId(), "first_frame", 0, "", "", 0, "", "success", adInfo.getPosition(),
                                costTime);
                    }
                    firstFrameShown = true;
                }
            }
        });
        // The controller is built after the player so it can be attached with setVideoController
        // before init.
        controllerView = new KlevinVideoControllerView(context);
        controllerView.setControllerListener(controllerListener);
        controllerView.setControlMode(0);
        controllerView.setKeepScreenOn(true);
        // videoInfo is read without a null check, so setup must have received an ad carrying video
        // info before buildVideoView runs.
        AdVideoInfo.CoverInfo coverInfo = videoInfo.getCoverInfo();
        if (coverInfo != null) {
            controllerView.setCoverUrl(coverInfo.getUrl());
        }
        controllerView.showControls();
        videoView.setVideoController(controllerView);
        controllerView.init();
        controllerView.setShowCoverWhenLoading(false);
        // Play button: hidden without a file when download is disabled, shown when a file already
        // exists. After that, the error view or the controls follow the load state.
        if (!downloadEnabled) {
            updateControllerForStreaming();
        }
        updateControllerForDownload();
        updateControllerUi();
        mediaView = new NativeMediaView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // Player and controller both fill the media view; the controller is added second, so it
        // sits on top.
        mediaView.addView(videoView, lp);
        mediaView.addView(controllerView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mediaView.setBackgroundColor(context.getResources().getColor(android.R.color.black));
        mediaView.setViewStatusListener(new ViewStatusListener() {
            @Override
            public void onAttachedToWindow() {
                // Attaching starts polling and tells the listener to resume. Detaching stops
                // polling, tells the listener to pause and pauses the video as a system pause.
                attached = true;
                KlevinLog.debug(TAG, "native video ad attach to window");
                startProgressTimer();
                notifyResumed();
            }

            @Override
            public void onDetachedFromWindow() {
                attached = false;
                stopProgressTimer();
                notifyPaused();
                pauseVideo(false);
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {

            }

            @Override
            public void onTouchEvent(MotionEvent event) {

            }

            @Override
            public void onVisibilityChanged(int visibility) {
                // Becoming visible or hidden mirrors attaching and detaching.
                if (visibility == View.VISIBLE) {
                    startProgressTimer();
                    notifyResumed();
                } else {
                    stopProgressTimer();
                    notifyPaused();
                    pauseVideo(false);
                }
            }
        });
        mediaView.setOnClickListener(new ViewClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the media view go to clickListener; exceptions are reported instead of
                // propagating.
                try {
                    notifyClick();
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    /**
     * Created with the presenter, so it already exists when buildVideoViewInternal registers it;
     * openDetailPage clears it through NativeViewHelper.
     */
    private final KlevinVideoControllerView.ControllerListener controllerListener =
            new KlevinVideoControllerView.ControllerListener() {
                @Override
                public void onControllerClick() {
                    if (controllerView != null) {
                        controllerView.showControls();
                    }
                    if (clickListener != null) {
                        clickListener.onControllerClick();
                    }
                }

                @Override
                public void onPlayToggle() {
                    // A user pause leaves the state PAUSED, which stops polling, so the timer
                    // restarts here when the view is visible; startProgressTimer ignores the call
                    // if polling is already running.
                    if (isVisibleOnScreen()) {
                        startProgressTimer();
                    }
                    // Reports the player's own isPlaying rather than playState, because the toggle
                    // acts on the player directly.
                    NativeVideoAdPresenter.this.notifyPlayingState();
                }
            };

    @Override
    public void showControls() {
        if (controllerView != null) {
            controllerView.showControls();
        }
    }

    @Override
    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    @Override
    public boolean isVisibleOnScreen() {
        Context ctx = SdkManager.getInstance().getContext();
        // Visibility is judged on the player view, using the context from SdkManager and fixed
        // thresholds.
        return ViewVisibilityUtils.isViewVisible(ctx, videoView, 50, 0.001, true);
    }

    public boolean isCompleted() {
        return playState == STATE_COMPLETED;
    }

    @Override
    public void setup(Context ctx, AdInfo adInfo, ViewGroup rootView) {
        context = ctx;
        this.adInfo = adInfo;
        // With a null ad, videoInfo keeps its previous value.
        if (adInfo != null) {
            videoInfo = adInfo.getVideoInfo();
        }
    }

    public void setReportModule(String reportModule) {
        this.reportModule = reportModule;
    }

    @Override
    public void setSoundOn(boolean on) {
        // The preference is stored even before the player exists, and setSoundOn is called again
        // once the player is built.
        soundOn = on;
        if (videoView == null) {
            return;
        }
        if (on) {
            videoView.unmute();
        } else {
            videoView.mute();
        }
    }

    private String getAdTitle() {
        if (adInfo != null && adInfo.getICardInfo() != null) {
            return adInfo.getICardInfo().getTitle();
        } else {
            return null;
        }
    }

    @Override
    public void setListener(VideoAdView.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgressListener(VideoAdView.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void setClickListener(VideoAdView.ClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setMediaPlayerListener(VideoPlayer.MediaPlayerListener listener) {
        this.mediaPlayerListener = listener;
    }

    @Override
    public void setDownloadEnabled(boolean enabled) {
        this.downloadEnabled = enabled;
    }

    @Override
    public void setPlayCondition(VideoAdView.PlayCondition condition) {
        this.playCondition = condition;
    }

    @Override
    public void onVideoLoaded(int width, String path) {
        // Width and path are ignored; only the end of loading is recorded before the controller UI
        // is refreshed.
        loaded = true;
        updateControllerUi();
    }

    private void updateControllerUi() {
        if (!loaded) {
            return;
        }
        // Once loaded, the controls show only in download mode with online playback; in every
        // other case the cover is hidden and the error view shown.
        if (downloadEnabled && playingOnline) {
            if (controllerView != null) {
                controllerView.hideError();
                controllerView.showControls();
            }
        } else {
            if (controllerView != null) {
                controllerView.hideCover();
                controllerView.showError();
            }
        }
    }

    /**
     * Runs after a download lands. A visible view starts playing (subject to the auto-play policy)
     * and polling; an attached but hidden view only starts polling. In both cases the listener is
     * told to resume.
     */
    private void refreshVideoState() {
        updateControllerForDownload();
        if (isVisibleOnScreen()) {
            KlevinLog.debug(TAG, "native video ad visible after downloaded, title="
                    + getAdTitle());
            if (NativeViewHelper.isVideoInvalid(videoView)) {
                play();
                setStatePrepared();
            } else {
                requestPlay();
                startProgressTimer();
            }
            notifyResumed();
        } else if (attached) {
            KlevinLog.debug(TAG, "native video ad attached after downloaded, title="
                    + getAdTitle());
            startProgressTimer();
            notifyResumed();
        }

    }

    private void applyScaleType() {
        // There is nothing to scale until the player exists and setup has supplied video info.
        if (videoView == null || videoInfo == null) {
            return;
        }
        videoView.setScaleType(ScaleType.DEFAULT);
    }

    @Override
    public void buildVideoView(int left, int top, int width, int height) {
        KlevinLog.debug(TAG, "buildVideoView x: " + left + ", y: " + top
                + ", width: " + width + ", height: " + height);
        // Position and size are only logged; the media view fills its parent.
        buildVideoViewInternal();
        applyScaleType();
    }

    @Override
    public boolean isSoundOn() {
        // Before the player exists this returns the stored preference; afterwards it returns the
        // player's actual state.
        if (videoView == null) {
            return soundOn;
        }
        return videoView.isSoundOn();
    }

    @Override
    public boolean openDetailPage() {
        // Starts playback before the views are handed over, subject to play's own early returns.
        if (playState != STATE_PLAYING) {
            play();
        }
        if (controllerView != null) {
            controllerView.hideCover();
        }
        // Player and controller leave the inline media view and go to NativeViewHelper, together
        // with the video size, sound state and control mode, for the detail page to pick up.
        if (mediaView != null) {
            mediaView.removeView(videoView);
            mediaView.removeView(controllerView);
        }
        NativeViewHelper.detachView(mediaView);
        NativeViewHelper.releaseVideoView(videoView);
        NativeViewHelper.detachView(controllerView);
        NativeViewHelper.clearControllerListener(controllerListener);
        if (videoInfo != null) {
            NativeViewHelper.setVideoWidth(videoInfo.getWidth());
            NativeViewHelper.setVideoHeight(videoInfo.getHeight());
        }
        NativeViewHelper.saveSoundState(isSoundOn());
        NativeViewHelper.saveControlMode(playPolicy);
        Context ctx = SdkManager.getInstance().getContext();
        Intent intent = new Intent();
        intent.setClass(ctx, NativeAdDetailActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("adInfo", adInfo);
        // The path is null when the video was not downloaded.
        intent.putExtra("path", videoPath);
        ctx.startActivity(intent);
        return true;
    }

    @Override
    public void setControlMode(int controlMode) {
        playPolicy = controlMode;
    }

    private void setPlayState(int playState) {
        this.playState = playState;
    }

    private void setStatePrepared() {
        setPlayState(STATE_PREPARED);
    }

    private void setStateCompleted() {
        setPlayState(STATE_COMPLETED);
    }

    public boolean shouldAutoPlay() {
        // Example: policy 0 on a mobile network returns false, so requestPlay shows the cover
        // instead of playing.
        if (playPolicy == 1) {
            return true;
        } else if (playPolicy == 0) {
            Context ctx = SdkManager.getInstance().getContext();
            return "wifi".equals(NetworkUtils.getNetworkType(ctx));
        } else {
            return false;
        }
    }

    @Override
    public void showCover() {
        if (controllerView != null) {
            controllerView.showCover();
        }
    }

    @Override
    public void requestPlay() {
        if (shouldAutoPlay()) {
            // A downloaded file plays at once; streaming also needs a play condition that allows
            // it. If neither holds, nothing happens.
            if (!TextUtils.isEmpty(videoPath)) {
                play();
            } else if (playCondition != null && playCondition.canPlay()) {
                play();
            }
        } else {
            if (controllerView != null) {
                controllerView.showCover();
            }
        }
    }

    // Polls every 500 ms while attached: auto-plays when visible, pauses when scrolled away
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            try {
                // In download mode an idle video is polled too, so streaming can begin as soon as
                // the view scrolls into sight.
                if (playState == STATE_IDLE && downloadEnabled) {
                    tryAutoPlay();
                    MainThreadRunner.postDelayed(progressTask, 500);
                    return;
                }
                // Playing: pause when off screen. Prepared: resume when visible. Paused by the
                // user, completed, or idle without download mode: stop polling and clear
                // progressScheduled.
                switch (playState) {
                    case STATE_PLAYING:
                        pauseIfNotVisible();
                        MainThreadRunner.postDelayed(this, 500);
                        break;
                    case STATE_PREPARED:
                        tryAutoPlay();
                        MainThreadRunner.postDelayed(this, 500);
                        break;
                    default:
                        stopProgressTimer();
                        break;
                }
            } catch (Throwable e) {
                // Failures are reported instead of reaching the main loop.
                KlevinManager.reportException(e);
            }
        }
    };

    @Override
    public long getCurrentPosition() {
        // Returns 0 before the player is built or after it is released.
        if (videoView != null) {
            return videoView.getCurrentPosition();
        }
        return 0;
    }

    private void notifyPlayingState() {
        boolean isPlaying = false;
        if (videoView != null) {
            isPlaying = videoView.isPlaying();
        }
        if (clickListener != null) {
            clickListener.onPlayStateChanged(isPlaying);
        }
    }

    private void notifyClick() {
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    private void notifyPaused() {
        // Posted to the main thread, so the listener runs there whichever thread triggered the
        // pause; failures are reported.
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onPause();
                    }
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    private void notifyResumed() {
        // Posted the same way as notifyPaused, so resume and pause reach the listener in posting
        // order.
        MainThreadRunner.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onResume();
                    }
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    @Override
    public void onDownloadFinished(String path) {
        // A missing file ends loading without a path, so playback can only stream.
        if (!AssetReader.fileExists(path)) {
            KlevinLog.error(TAG, "handle video download failed, file not exist, url: " + path);
            // The load has ended, so updateControllerUi shows the error unless the video plays online.
            loaded = true;
            updateControllerUi();
        } else {
            // Storing the path lets play and requestPlay use the local file before the state is
            // re-checked.
            videoPath = path;
            refreshVideoState();
        }
    }
}
