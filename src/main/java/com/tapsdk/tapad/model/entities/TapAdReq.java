package com.tapsdk.tapad.model.entities;

/**
 * The ad request message. AdConfig keeps its text only.
 */
public class TapAdReq {

    public static class AdRequest {
    }
}
