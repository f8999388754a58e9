package com.tapsdk.tapad.internal.link;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.monitor.MonitorReporter;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.InteractionInfo;

import java.util.List;

/**
 * Opens what a click asks for: deep links and web pages, through ACTION_VIEW intents.
 */
public class LinkOpener {

    /**
     * A deep link (type 2) opens when an app takes it, and its monitor URLs are reported; otherwise,
     * and for every other type, the web page opens when there is one.
     */
    public static boolean handleInteraction(Activity activity, InteractionInfo info, List<String> openDeeplinkMonitorUrls) {
        if (info == null) return false;
        if (info.interactionType == 2 && !TextUtils.isEmpty(info.deepLink) && open(activity, info.deepLink)) {
            MonitorReporter.getInstance().report(openDeeplinkMonitorUrls);
            return true;
        }
        return openUrl(activity, info.webUrl);
    }

    public static boolean openUrl(Activity activity, String url) {
        return !TextUtils.isEmpty(url) && open(activity, url);
    }

    private static boolean open(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            TapADLogger.e("no app opens " + url);
            return false;
        }
    }
}
