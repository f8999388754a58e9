/*
 * Shows a cached interstitial creative full screen and reports show, click and close to the
 * listener that InterstitialAdImpl left pending. onCreate takes that listener, builds the view
 * tree in code, and reports the show only after setContentView. The close button and the back key
 * both end in onBackPressed, so onAdClosed is sent from one place. creativeView and button are
 * static so SplashAdView and RewardAdActivity can build the same pieces.
 */
package com.tencent.klevin.ads.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.klevin.ad.common.InterstitialAdImpl;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.videoplayer.TextureVideoView;
import com.tencent.klevin.click.AdClickManager;

/**
 * An interstitial ad's screen (extra "adInfo"), laid out in code: the creative that the load cached (its image,
 * or its video playing) and a close button. Its listener is InterstitialAdImpl's pending one; a click on the
 * creative goes to AdClickManager.
 */
public class InterstitialAdActivity extends Activity {

    private InterstitialAd.InterstitialAdListener listener;
    private View creative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AdInfo adInfo = (AdInfo) getIntent().getSerializableExtra("adInfo");
        // Clearing right after taking leaves the pending slot empty for the next screen; when
        // nothing was pending, listener is null and every callback here is skipped.
        listener = InterstitialAdImpl.getPendingListener();
        InterstitialAdImpl.clearPendingListener();
        FrameLayout root = new FrameLayout(this);
        creative = creativeView(this, adInfo);
        creative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick();
                }
                // The click manager runs whether or not a listener is set.
                AdClickManager.onAdClick(adInfo, null, null);
            }
        });
        root.addView(creative, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        root.addView(button(this, "Close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so that closing reports onAdClosed exactly as the
                // back key does.
                onBackPressed();
            }
        }), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        setContentView(root);
        // The show is reported only once the view tree is set as content.
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    public void onBackPressed() {
        if (listener != null) {
            listener.onAdClosed();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a video creative holds a player to release; an image needs nothing.
        if (creative instanceof TextureVideoView) {
            ((TextureVideoView) creative).release();
        }
    }

    /** The cached creative: a video ad's video (started), else its image. */
    static View creativeView(Context context, AdInfo adInfo) {
        // A non-null video info picks the video path. Both paths read the same local file, so the
        // load must have cached it before this view is built.
        if (adInfo.getVideoInfo() != null) {
            TextureVideoView video = new TextureVideoView(context);
            video.setDataSource(adInfo.getCreativeLocalFile());
            video.start();
            return video;
        }
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // decodeFile returns null for a missing or unreadable file, which leaves the image empty
        // instead of throwing.
        image.setImageBitmap(BitmapFactory.decodeFile(adInfo.getCreativeLocalFile()));
        return image;
    }

    /**
     * A plain button with text and a click handler; the caller chooses its layout params.
     */
    static Button button(Context context, String text, View.OnClickListener onClick) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(onClick);
        return button;
    }
}
