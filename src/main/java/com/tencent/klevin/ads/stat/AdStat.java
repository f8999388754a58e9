package com.tencent.klevin.ads.stat;

import java.io.Serializable;

/**
 * Timings of one ad (ms timestamps): load start, server response, show; and its web render timings.
 */
public class AdStat implements Serializable {

    private long loadStartTime;
    private long responseTime;
    private long showTime;
    private final WebAdStat webAdStat = new WebAdStat();

    /** Load start. */
    public void setLoadStartTime(long loadStartTime) {
        this.loadStartTime = loadStartTime;
    }

    /** Server response. */
    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public WebAdStat getWebAdStat() {
        return webAdStat;
    }
}
