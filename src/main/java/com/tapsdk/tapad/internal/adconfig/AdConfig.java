/*
 * Loads the ad placement settings for one ad network from the bundled ads.json asset and keeps
 * them, along with the network index, in static fields that the rest of the SDK reads. loadAds
 * must succeed first; until then getAdsConfig returns an empty object and getAdType returns 0. The
 * request and response setters keep only the toString text of the latest message, replacing any
 * earlier one.
 */
package com.tapsdk.tapad.internal.adconfig;

import android.content.Context;
import android.util.Log;

import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.TapAdReq;
import com.tapsdk.tapad.model.entities.TapAdResp;

import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {

    private static String requestInfo;
    private static String responseInfo;
    private static int adType = 0;
    private static JSONObject adsConfig = new JSONObject();

    // 获取当前adType
    public static int getAdType(){
        return adType;
    }

    public static void setRequestInfo(TapAdReq.AdRequest data) {
        requestInfo = data.toString();
    }

    public static void setResponseInfo(TapAdResp.AdResponse data) {
        responseInfo = data.toString();
    }

    /**
     * @throws IOException   当无法读取assets文件或缺少广告位信息时，抛出 IOException
     * @throws JSONException   当assets文件解析出错时，抛出 JSONException
     */
    public static boolean loadAds(Context context, int adType) throws IOException, JSONException {
        BufferedSource bufferedSource = Okio.buffer(Okio.source(context.getAssets().open("ads.json")));

        String json = bufferedSource.readUtf8();
        bufferedSource.close();
        JSONObject ads = new JSONObject(json);
        String config = "tap";

        // Maps the index to a top-level key of ads.json; any value outside 0 to 4 falls back to
        // the key used for 0, e.g. 7 selects "tap".
        switch (adType) {
            case 0:
                config = "tap";
                break;
            case 1:
                config = "tobid";
                break;
            case 2:
                config = "tradplus";
                break;
            case 3:
                config = "topon";
                break;
            case 4:
                config = "soul";
                break;
            default:
                config = "tap";
                break;
        }
        // getJSONObject throws JSONException when the key is absent, which leaves the previous
        // adsConfig and adType in place.
        adsConfig = ads.getJSONObject(config);
        AdConfig.adType = adType;
        // An empty section counts as missing placements: adType is reset to 0, while adsConfig
        // keeps the empty object.
        if (adsConfig.length() < 1){
            AdConfig.adType = 0;
            throw new IOException("缺少广告位信息");
        }
        Log.e("ads", Integer.toString(adType));
        Log.e("ads", adsConfig.toString());
        return true;
    }

    public static String getRequestInfo() {
        TapADLogger.e(requestInfo + "");
        return requestInfo;
    }

    public static String getResponseInfo() {
        return responseInfo;
    }

    public static JSONObject getAdsConfig() {
        return adsConfig;
    }
}
