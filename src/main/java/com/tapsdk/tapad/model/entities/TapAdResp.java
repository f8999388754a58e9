package com.tapsdk.tapad.model.entities;

/**
 * The ad response message. AdConfig keeps its text only.
 */
public class TapAdResp {

    public static class AdResponse {
    }
}
