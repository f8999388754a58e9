package com.tencent.klevin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.klevin.SdkManager;

/**
 * Keeps the ticket that the ad server hands out in its responses; requests and log uploads carry
 * it signed (SignUtils).
 */
public class SspTicketHelper {

    private static SharedPreferences prefs() {
        return SdkManager.getInstance().getContext().getSharedPreferences("klevin_ssp", Context.MODE_PRIVATE);
    }

    /** The saved ticket, "" when there is none. */
    public static String getTicket() {
        return prefs().getString("ticket", "");
    }

    public static void saveTicket(String ticket) {
        prefs().edit().putString("ticket", ticket).apply();
    }
}
