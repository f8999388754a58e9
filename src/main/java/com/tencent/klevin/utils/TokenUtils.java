package com.tencent.klevin.utils;

/**
 * The token of the log upload: the ad server's ticket.
 */
public class TokenUtils {

    public static String getToken() {
        return SspTicketHelper.getTicket();
    }
}
