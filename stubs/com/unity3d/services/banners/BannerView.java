/*
 * Stand-in for the Unity Ads SDK, 4.x API (not served): the banner view. It loads on the main looper; a
 * click on it is the banner's click, which leaves the application.
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Unlike the Unity Ads banner, which loads ad content from the network, this stub adds no content,
 * so the view stays empty, and a click anywhere on it reports both a click and leaving the
 * application.
 */
public class BannerView extends FrameLayout {

    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerClick(BannerView bannerView);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        float density = activity.getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams((int) (size.width * density), (int) (size.height * density)));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBannerClick(BannerView.this);
                    listener.onBannerLeftApplication(BannerView.this);
                }
            }
        });
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onBannerFailedToLoad(BannerView.this, new BannerErrorInfo("placement id is empty"));
                } else {
                    listener.onBannerLoaded(BannerView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
