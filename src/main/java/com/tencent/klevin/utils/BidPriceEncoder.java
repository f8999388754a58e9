package com.tencent.klevin.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodes the price of a bid result for the notice URL, keyed by the ad's request id, so that the price does not
 * travel as plain digits: the decimal digits XOR the request id's bytes (repeated), in URL-safe Base64. The ad
 * server, which knows the request id, reverses it the same way.
 */
public class BidPriceEncoder {

    public static String encode(int price, String requestId) {
        Charset utf8 = Charset.forName("UTF-8");
        byte[] data = String.valueOf(price).getBytes(utf8);
        byte[] key = requestId == null ? new byte[0] : requestId.getBytes(utf8);
        for (int i = 0; i < data.length && key.length > 0; i++) {
            data[i] ^= key[i % key.length];
        }
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
