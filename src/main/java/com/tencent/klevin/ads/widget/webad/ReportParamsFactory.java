package com.tencent.klevin.ads.widget.webad;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.utils.ReportParams;

/**
 * The params that every report of a web-template ad carries: which ad it is.
 */
public class ReportParamsFactory {

    public static ReportParams create(AdInfo adInfo) {
        ReportParams params = ReportParams.obtain();
        if (adInfo != null) {
            params.put("template", adInfo.getTemplate())
                    .put("creative_id", adInfo.getCreativeId())
                    .put("template_url", adInfo.getWebTemplateUrl());
        }
        return params;
    }
}
