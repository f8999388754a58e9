package com.tencent.klevin.ads.widget.webad;

import com.tencent.klevin.base.webview.ConsoleMessage;

/**
 * Which console lines of an ad page are reported: its errors.
 */
public class ConsoleMessageFilter {

    public static boolean shouldReport(ConsoleMessage message) {
        return message != null && message.messageLevel() == ConsoleMessage.MessageLevel.ERROR;
    }
}
