/*
 * Stand-in for the Mintegral ads SDK, com.mbridge.msdk (not served): the banner view. A load answers on the main
 * looper (an empty unit id fails); showing the loaded banner on screen logs the impression; a click on it is the
 * ad's click, which leaves the app; when allowed, the banner has a close button.
 */
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.UUID;

public class MBBannerView extends FrameLayout {

    private final MBridgeIds ids = new MBridgeIds();
    private String unitId;
    private BannerAdListener listener;
    private boolean loaded;
    private String requestId = "";

    public MBBannerView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && listener != null) {
                    listener.onClick(ids);
                    listener.onLeaveApp(ids);
                }
            }
        });
    }

    /**
     * Size and placement id are ignored here; only the unit id decides whether a load succeeds.
     */
    public void init(BannerSize size, String placementId, String unitId) {
        this.unitId = unitId;
    }

    public void setAllowShowCloseBtn(boolean allow) {
        if (!allow) {
            return;
        }
        TextView close = new TextView(getContext());
        close.setText("Close");
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseBanner(ids);
                }
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
    }

    /**
     * The interval is ignored, so this banner never reloads on its own, unlike the SDK's timed
     * refresh.
     */
    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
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
                loaded = true;
                listener.onLoadSuccessed(ids);
            }
        });
    }

    /**
     * The bid token is ignored; a bid load is a plain load.
     */
    public void loadFromBid(String token) {
        load();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded && listener != null) {
            listener.onLogImpression(ids);
        }
    }

    public String getRequestId() {
        return requestId;
    }

    public void release() {
        listener = null;
        loaded = false;
        removeAllViews();
    }
}
