/*
 * Stand-in for the Mintegral ads SDK, com.mbridge.msdk (not served): the template native ad. A load answers on the
 * main looper with the ad's view (an empty unit id fails); showing the view on screen logs the impression; a click
 * on it is the ad's click, which leaves the app; with the close button on, the view has a close button. A token
 * load is ready only for that token.
 */
package com.mbridge.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.UUID;

public class MBNativeAdvancedHandler {

    private final Activity activity;
    private final String unitId;
    private final MBridgeIds ids = new MBridgeIds();
    private NativeAdvancedAdListener listener;
    private boolean closeButton;
    private int width;
    private int height;
    private FrameLayout adView;
    private String token;
    private String requestId = "";

    public MBNativeAdvancedHandler(Activity activity, String placementId, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void setCloseButtonState(MBMultiStateEnum state) {
        closeButton = state == MBMultiStateEnum.positive;
    }

    public void setNativeViewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Mute state is ignored; this view carries no video.
     */
    public void setPlayMuteState(int muteState) {
    }

    public void setAdListener(NativeAdvancedAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        loadByToken(null);
    }

    public void loadByToken(final String token) {
        requestId = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(unitId)) {
                    listener.onLoadFailed(ids, "unit id is empty");
                    return;
                }
                MBNativeAdvancedHandler.this.token = token;
                // The ad view is only a text label, unlike the SDK's rendered template.
                adView = buildView();
                listener.onLoadSuccessed(ids);
            }
        });
    }

    private FrameLayout buildView() {
        FrameLayout view = new FrameLayout(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(activity);
        text.setText("Ad " + unitId);
        view.addView(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(ids);
                    listener.onLeaveApp(ids);
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onLogImpression(ids);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        if (closeButton) {
            TextView close = new TextView(activity);
            close.setText("Close");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClose(ids);
                    }
                }
            });
            view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        }
        return view;
    }

    public boolean isReady() {
        return adView != null && token == null;
    }

    public boolean isReady(String token) {
        return adView != null && TextUtils.equals(this.token, token);
    }

    public ViewGroup getAdViewGroup() {
        return adView;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Both lifecycle calls do nothing here, so nothing pauses or resumes.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void release() {
        listener = null;
        adView = null;
    }
}
