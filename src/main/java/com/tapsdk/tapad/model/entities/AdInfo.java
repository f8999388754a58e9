package com.tapsdk.tapad.model.entities;

import java.util.List;

/**
 * One ad: its material, the app it promotes, what a click on the button or on the card does, and
 * the monitor URLs reported on a click and on an opened deep link.
 */
public class AdInfo {

    public MaterialInfo materialInfo;
    public AppInfo appInfo;
    public InteractionInfo btnInteractionInfo;
    public InteractionInfo viewInteractionInfo;
    public List<String> clickMonitorUrls;
    public List<String> openDeeplinkMonitorUrls;
    public String btnName;
}
