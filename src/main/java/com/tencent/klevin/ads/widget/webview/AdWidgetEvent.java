package com.tencent.klevin.ads.widget.webview;

import org.json.JSONObject;

/**
 * An ad event that the page sends through klevin_events: its name (ad_ready, ad_impression, ad_clicked,
 * ad_close, ad_load_failed) and its data.
 */
public class AdWidgetEvent {

    private final String name;
    private final JSONObject data;

    private AdWidgetEvent(String name, JSONObject data) {
        this.name = name;
        this.data = data;
    }

    public static AdWidgetEvent create(String type, JSONObject para) {
        return new AdWidgetEvent(type, para);
    }

    public String getName() {
        return name;
    }

    public JSONObject getData() {
        return data;
    }
}
