/*
 * Plays a reward ad's cached video and times the reward with a main-thread Handler. onCreate
 * starts playback and posts rewardTask after the reward duration; that task marks the screen
 * rewarded, relabels the button and reports onReward. The button and the back key share
 * onBackPressed, which cancels the task and reports onAdSkip only before the reward, then
 * onAdClosed. The timer counts from onCreate, not from the playback position.
 */
package com.tencent.klevin.ads.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tencent.klevin.ad.common.AdErrorCode;
import com.tencent.klevin.ad.common.RewardAdImpl;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.base.videoplayer.TextureVideoView;
import com.tencent.klevin.base.videoplayer.VideoPlayer;
import com.tencent.klevin.click.AdClickManager;

/**
 * A reward ad's screen (extras "adInfo", "adRewardDuration" (s), "autoMute", "adRewardTrigger"), laid out in code:
 * the cached video playing, and a button that skips it until the reward, then closes. The reward comes once the
 * reward duration has passed on the screen. Its listener is RewardAdImpl's pending one; a click on the video goes to
 * AdClickManager.
 */
public class RewardAdActivity extends Activity {

    private static final String TAG = "KLEVINSDK_rewardAd";

    private RewardAd.RewardAdListener listener;
    private TextureVideoView videoView;
    private Button button;
    /**
     * Set only by rewardTask; it decides whether closing counts as a skip.
     */
    private boolean rewarded;
    /**
     * Bound to the main looper, so rewardTask runs on the UI thread and may touch the button.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable rewardTask = new Runnable() {
        @Override
        public void run() {
            rewarded = true;
            button.setText("Close");
            if (listener != null) {
                listener.onReward();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AdInfo adInfo = (AdInfo) getIntent().getSerializableExtra("adInfo");
        int duration = getIntent().getIntExtra("adRewardDuration", 0);
        // The trigger extra is only logged; nothing else in this screen reads it.
        KlevinLog.debug(TAG, "reward after " + duration + " s, trigger " + getIntent().getIntExtra("adRewardTrigger", 0));
        listener = RewardAdImpl.getPendingListener();
        RewardAdImpl.clearPendingListener();

        videoView = new TextureVideoView(this);
        if (getIntent().getBooleanExtra("autoMute", false)) {
            videoView.mute();
        }
        videoView.setMediaPlayerListener(new VideoPlayer.MediaPlayerListener() {
            @Override
            public void onVideoPrepare() {
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoStart() {
            }

            @Override
            public void onVideoResume() {
            }

            @Override
            public void onVideoStop() {
            }

            @Override
            public void onVideoComplete() {
                if (listener != null) {
                    listener.onVideoComplete();
                }
            }

            @Override
            public void onVideoError(int what, int extra) {
                if (listener != null) {
                    // A play error is reported, but the screen stays open and the reward timer
                    // keeps running.
                    listener.onAdError(AdErrorCode.AD_VIDEO_PLAY_ERROR.code, AdErrorCode.AD_VIDEO_PLAY_ERROR.message);
                }
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick();
                }
                AdClickManager.onAdClick(adInfo, null, null);
            }
        });
        FrameLayout root = new FrameLayout(this);
        root.addView(videoView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Starts as Skip; rewardTask later renames it to Close, while the handler stays the same.
        button = InterstitialAdActivity.button(this, "Skip", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        root.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);
        videoView.setDataSource(adInfo.getCreativeLocalFile());
        videoView.start();
        // Seconds become ms as a long, so the product cannot overflow int: 30 gives 30000 ms. A
        // missing extra reads 0, which posts the reward for the next pass of the main loop.
        handler.postDelayed(rewardTask, duration * 1000L);
        if (listener != null) {
            listener.onAdShow();
        }
    }

    /** Skips the video before the reward (no reward then), and closes the screen. */
    @Override
    public void onBackPressed() {
        // Cancelled first, so the reward cannot fire after the close has been reported.
        handler.removeCallbacks(rewardTask);
        if (listener != null) {
            // Once rewarded, closing is not a skip.
            if (!rewarded) {
                listener.onAdSkip();
            }
            listener.onAdClosed();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled here too for a finish that skipped onBackPressed, so the task never runs on a
        // destroyed screen.
        handler.removeCallbacks(rewardTask);
        videoView.release();
    }
}
