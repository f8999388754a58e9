package com.tencent.klevin.ads.ad;

import com.tencent.klevin.ad.common.AdType;

/**
 * What a load asks the ad server for: the ad type, the position id and how many ads.
 */
public abstract class AdRequest {

    private final long posId;
    private final int adCount;

    protected AdRequest(long posId, int adCount) {
        this.posId = posId;
        this.adCount = adCount;
    }

    public abstract AdType getAdType();

    public long getPosId() {
        return posId;
    }

    public int getAdCount() {
        return adCount;
    }
}
