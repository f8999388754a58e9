package com.tencent.klevin.utils;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a ticket for one request: "ticket.signature", where the signature is the hex
 * HMAC-SHA256 of the request's timestamp keyed with the ticket.
 */
public class SignUtils {

    public static String sign(String ticket, String timestamp) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ticket.getBytes(utf8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder(ticket).append('.');
            for (byte b : mac.doFinal(timestamp.getBytes(utf8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
