/*
 * Lets a caller override how a feed ad's button responds to taps. Each FeedAdInteraction records
 * itself against its TapFeedAd in a static map, and register links each AdInfo to the response
 * message it was built from. applyInteraction uses that link to rebuild an AdInfo whose button
 * interaction matches the override. Both maps hold weak references as keys and values, and lookups
 * compare referents by identity, so an equal but distinct object is not found.
 */
package com.tapsdk.tapad.internal.adconfig;

import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.InteractionInfo;
import com.tapsdk.tapad.model.entities.TapAdResp;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class FeedAdInteraction {

    /**
     * Keys are fresh WeakReference objects, which use identity equality, so these maps are scanned
     * entry by entry instead of queried with get.
     */
    private static HashMap<WeakReference<TapFeedAd>, WeakReference<FeedAdInteraction>> feedAdMap = new HashMap<>();
    private static HashMap<WeakReference<AdInfo>, WeakReference<TapAdResp.AdInfoMessage>> adInfoMap = new HashMap<>();

    private WeakReference<TapFeedAd> adRef;

    /**
     * Targets written into the rebuilt interaction: the deep link for type 2 and the web URL for
     * type 3; neither has a setter.
     */
    private String deepLinkUrl = "taptap://taptap.com/app?app_id=YOUR_APP_ID&tapdsp_track=trackid:YOUR_TRACK_ID";
    private String webUrl = "https://www.taptap.com/app/YOUR_APP_ID";

    // 悬浮层样式
    private int floatingLayerStyle = 1;

    /**
     * Defaults to 2, so a new instance requests the deep-link interaction unless
     * setInteractionType is called.
     */
    private int interactionType = 2;

    public FeedAdInteraction(TapFeedAd ad) {
        this.adRef = new WeakReference<>(ad);
        feedAdMap.put(this.adRef, new WeakReference<FeedAdInteraction>(this));
    }

    public static FeedAdInteraction findByAd(TapFeedAd ad) {
        for (Map.Entry<WeakReference<TapFeedAd>, WeakReference<FeedAdInteraction>> entry : feedAdMap.entrySet()) {
            TapFeedAd entryAd = entry.getKey().get();
            if (entryAd == ad) {
                return entry.getValue().get();
            }
        }
        return null;
    }

    public static AdInfo applyInteraction(AdInfo ad, FeedAdInteraction feedAdInteraction) {
        TapAdResp.AdInfoMessage btnResp = findBtnResp(ad);
        // If no response message was registered for this AdInfo, the input is returned unchanged.
        if (ad == null || btnResp == null || feedAdInteraction == null) return ad;

        InteractionInfo btnInfo = ad.btnInteractionInfo;
        // 交互类型相同时，浮层交互还需悬浮层样式一致才沿用原配置
        if (feedAdInteraction.interactionType == btnInfo.interactionType) {
            if (feedAdInteraction.interactionType != 1) {
                return ad;
            }
            if (feedAdInteraction.floatingLayerStyle == 1 && btnInfo.floatingLayerStyle == 1) {
                return ad;
            }
            if (feedAdInteraction.floatingLayerStyle != 1 && btnInfo.floatingLayerStyle != 1) {
                return ad;
            }
        }

        TapAdResp.InteractionInfoMessage.Builder builder = TapAdResp.InteractionInfoMessage.newBuilder();

        builder.setInteractionType(TapAdResp.InteractionType.forNumber(feedAdInteraction.interactionType));

        // Only the field for the chosen type is set; for floating layers any style other than 1 is
        // written as 0, and types outside 1 to 3 get no extra field.
        switch (feedAdInteraction.interactionType) {
            case 1:
                if (feedAdInteraction.floatingLayerStyle == 1) {
                    builder.setFloatingLayerStyle(1);
                } else {
                    builder.setFloatingLayerStyle(0);
                }
                break;
            case 2:
                builder.setDeepLink(feedAdInteraction.deepLinkUrl);
                break;
            case 3:
                builder.setWebUrl(feedAdInteraction.webUrl);
                break;
        }

        // Builds from a copy of the registered message with only the button interaction replaced;
        // the new AdInfo is not registered, so applying again to it returns it unchanged.
        return new AdInfo(btnResp.toBuilder()
                .setBtnInteractionInfo(builder)
                .build());
    }

    private static TapAdResp.AdInfoMessage findBtnResp(AdInfo ad) {
        for (Map.Entry<WeakReference<AdInfo>, WeakReference<TapAdResp.AdInfoMessage>> entry : adInfoMap.entrySet()) {
            AdInfo entryAd = entry.getKey().get();
            if (entryAd == ad) {
                return entry.getValue().get();
            }
        }
        return null;
    }

    public static void register(AdInfo adInfo, TapAdResp.AdInfoMessage adInfoResp) {
        adInfoMap.put(new WeakReference<AdInfo>(adInfo), new WeakReference<>(adInfoResp));
    }

    public static void clearAll() {
        feedAdMap.clear();
        adInfoMap.clear();
    }

    public void release() {
        // Removal works because adRef is the same reference object that the constructor used as
        // the key.
        feedAdMap.remove(adRef);
        adRef.clear();
    }

    public void setFloatingLayerStyle(int floatingLayerStyle) {
        this.floatingLayerStyle = floatingLayerStyle;
    }

    public void setInteractionType(int interactionType) {
        this.interactionType = interactionType;
    }

    public int getFloatingLayerStyle() {
        return floatingLayerStyle;
    }

    public int getInteractionType() {
        return interactionType;
    }
}
