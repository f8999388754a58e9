package com.tapsdk.tapad.model.entities;

/**
 * What a click does: interactionType 1 downloads the app, 2 opens deepLink, 3 opens webUrl.
 * floatingLayerStyle 1 puts a click hot zone over the ad.
 */
public class InteractionInfo {

    public int interactionType;
    public int floatingLayerStyle;
    public String deepLink;
    public String webUrl;
}
