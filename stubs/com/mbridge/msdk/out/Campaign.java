/*
 * Stand-in for the Mintegral ads SDK, com.mbridge.msdk (not served): one native ad, an app of the unit that it was
 * loaded for, with the given call-to-action text.
 */
package com.mbridge.msdk.out;

public class Campaign {

    private final String unitId;
    private final String adCall;

    public Campaign(String unitId, String adCall) {
        this.unitId = unitId;
        this.adCall = adCall;
    }

    public String getAppName() {
        return "App " + unitId;
    }

    public String getAppDesc() {
        return "Stand-in native ad of unit " + unitId;
    }

    public String getIconUrl() {
        return "https://ads.stand-in.invalid/" + unitId + "/icon.png";
    }

    public String getImageUrl() {
        return "https://ads.stand-in.invalid/" + unitId + "/image.png";
    }

    public String getAdCall() {
        return adCall;
    }

    public String getPackageName() {
        return "invalid.stand_in.app";
    }

    public double getRating() {
        return 4.5;
    }

    public int getAdchoiceSizeWidth() {
        return 0;
    }

    public int getAdchoiceSizeHeight() {
        return 0;
    }
}
