package com.tencent.klevin.ads.widget.webad;

import android.view.View;

import com.tencent.klevin.ads.ad.AdSize;
import com.tencent.klevin.ads.widget.webview.EventCallback;

/**
 * An ad's content shown from a web template, as the screen that hosts it drives it.
 */
public interface AdContentView {

    View getWebView();

    /** Opens the detail page of the ad's video; false when there is none. */
    boolean jumpToAdDetailPage();

    void setTemplate(String template);

    VideoAdView getVideoView();

    void setEventListener(AdEventListener listener);

    void setSizeListener(AdSizeListener listener);

    /** Told when the render times out. */
    void setWebAdCallback(EventCallback callback);

    void release();

    /** ms; 0 or less: no timeout. */
    void setRenderTimeout(long timeout);

    /** The local file of the template, for reports. */
    void onTemplateSourceReady(String path);

    void loadHtml();

    void setRenderSize(AdSize adSize);
}
