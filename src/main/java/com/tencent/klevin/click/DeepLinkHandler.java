/*
 * Opens an ad's deep link with an ACTION_VIEW intent and reports the outcome twice: event 11 on
 * the ad info with delivery type "1", and a log event with step "deeplink_success" or
 * "deeplink_fail". The returned flag tells AdClickManager whether to skip its landing page and
 * download fallbacks.
 */
package com.tencent.klevin.click;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.ad.common.AdTemplateUtils;
import com.tencent.klevin.core.report.LogReporter;
import com.tencent.klevin.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler for deep link open logic in ad click.
 */
public class DeepLinkHandler {

    /**
     * A URL counts as valid only when it is non-empty and UrlUtils does not flag it as invalid.
     */
    private static boolean isValidDeepLink(String deepLinkURL) {
        return !TextUtils.isEmpty(deepLinkURL) && !UrlUtils.isInvalid(deepLinkURL);
    }

    /**
     * Tries to open deep link from ad info.
     *
     * @param context Context.
     * @param adInfo  Ad info.
     * @return true if deep link opened.
     */
    public static boolean tryOpenDeepLink(Context context, AdInfo adInfo) {
        String deepLinkURL = adInfo.getDeepLinkUrl();
        KlevinLog.info("KLEVINSDK_deeplink", "deeplink url :" + deepLinkURL);
        // An invalid or missing link returns false with no tracking events, unlike a link that
        // fails to open.
        if (!isValidDeepLink(deepLinkURL)) {
            return false;
        }

        Intent intent = buildViewIntent(context, Uri.parse(deepLinkURL));
        try {
            context.startActivity(intent);
            // 点击成功jump_result:1
            Map<String, Object> jumpMap = new HashMap<>(2);
            jumpMap.put("__JUMP_RESULT__", "1");
            jumpMap.put("__DELIVERY_TYPE__", "1");
            adInfo.trackingEvent(11, jumpMap);
            trackDeepLinkResult(adInfo, "deeplink_success");
            return true;
        } catch (Exception ignored) {
            Map<String, Object> jumpMap = new HashMap<>(2);
            jumpMap.put("__JUMP_RESULT__", "2");
            jumpMap.put("__DELIVERY_TYPE__", "1");
            adInfo.trackingEvent(11, jumpMap);
            trackDeepLinkResult(adInfo, "deeplink_fail");
            return false;
        }
    }

    private static Intent buildViewIntent(Context context, Uri uri) {
        Intent intent = new Intent();
        intent.setData(uri);
        intent.setAction("android.intent.action.VIEW");
        // A non-activity context cannot start an activity without a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Only the step name differs between success and failure reports; the template name, request
     * id and deep link URL all come from the ad info.
     */
    private static void trackDeepLinkResult(AdInfo adInfo, String step) {
        LogReporter.logEvent(AdTemplateUtils.resolveTemplateName(adInfo.getTemplate()),
                adInfo.getRequestId(), step, 0,
                adInfo.getDeepLinkUrl(), "", 0, "", "error", null, 0);
    }
}
