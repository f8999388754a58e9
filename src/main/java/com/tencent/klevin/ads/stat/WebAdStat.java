/*
 * Holds one web-template ad's render stages as write-only fields. Each setter stores its value
 * unchecked, nothing here reads the values back or checks their order, and being Serializable lets
 * the values travel with the object.
 */
package com.tencent.klevin.ads.stat;

import java.io.Serializable;

/**
 * Timings of a web-template ad's render (ms timestamps; the page's own timings in ms).
 */
public class WebAdStat implements Serializable {

    /**
     * Points in time rather than durations; a stage that is never set stays at 0.
     */
    private long loadStartTime;
    private long webViewCreateStartTime;
    private long webViewCreateEndTime;
    private long webViewAddedTime;
    private long renderEndTime;
    /**
     * The page's own durations, kept as int next to the long timestamps above.
     */
    private int firstScreenTiming;
    private int domParseTime;

    public void setLoadStartTime(long loadStartTime) {
        this.loadStartTime = loadStartTime;
    }

    public void setWebViewCreateStartTime(long webViewCreateStartTime) {
        this.webViewCreateStartTime = webViewCreateStartTime;
    }

    public void setWebViewCreateEndTime(long webViewCreateEndTime) {
        this.webViewCreateEndTime = webViewCreateEndTime;
    }

    public void setWebViewAddedTime(long webViewAddedTime) {
        this.webViewAddedTime = webViewAddedTime;
    }

    public void setRenderEndTime(long renderEndTime) {
        this.renderEndTime = renderEndTime;
    }

    public void setFirstScreenTiming(int firstScreenTiming) {
        this.firstScreenTiming = firstScreenTiming;
    }

    public void setDomParseTime(int domParseTime) {
        this.domParseTime = domParseTime;
    }
}
