/*
 * Gives JS bridge handlers a shared ad record and a helper that sends a report event tagged with
 * the ad's template name, request id and position, which subclasses call after handling a page
 * request.
 */
package com.tencent.klevin.ads.widget.jsbridge.handler;

import com.tencent.klevin.ad.common.AdTemplateUtils;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.core.report.LogReporter;
import com.tencent.klevin.core.webview.handler.BaseWebViewListener;

public abstract class BaseJsHandler extends BaseWebViewListener {
    protected AdInfo adInfo;

    public BaseJsHandler(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    /**
     * Fixes the other reporter arguments (0, "", "success", 0), so only cmd, code, msg and param
     * vary per call; adInfo must be non-null or this throws.
     */
    protected void reportEvent(AdInfo adInfo, String cmd, int code, String msg, String param) {
        LogReporter.reportEvent(getTemplateKey(adInfo), adInfo.getRequestId(), cmd, code, msg,
                param, 0, "", "success", adInfo.getPosition(), 0);
    }

    /**
     * Maps the raw template to an ad type, then to its template name, which serves as the report
     * key.
     */
    private String getTemplateKey(AdInfo adInfo) {
        return AdTemplateUtils.templateNameOf(
                AdTemplateUtils.resolveAdType(adInfo.getTemplate()));
    }

}
