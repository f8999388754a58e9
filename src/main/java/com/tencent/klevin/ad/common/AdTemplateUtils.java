/*
 * Maps numeric template ids from ad data to ad categories, template names and reporting type
 * codes. resolveAdType and typeCodeOf switch on the same template groups, except that 301 and 302
 * count as rewarded ads for resolveAdType but get their own code 10005 in typeCodeOf, which
 * RewardAdImpl uses to pick the interactive screen. resolveTemplateName is resolveAdType followed
 * by the same name table that templateNameOf uses.
 */
package com.tencent.klevin.ad.common;

/**
 * 广告模板工具类
 */
public class AdTemplateUtils {

    /**
     * 模板号解析成广告类型
     */
    public static AdType resolveAdType(long template) {
        // The long is narrowed to int before matching, so only its low 32 bits decide the case;
        // any unlisted template, 0 included, falls to NATIVE_EXPRESS_AD rather than NONE_AD.
        switch ((int) template) {
            case 100:
            case 101:
                return AdType.SPLASH_AD;
            case 102:
            case 103:
            case 301:
            case 302:
                return AdType.REWARD_AD;
            case 104:
            case 105:
                return AdType.INTERSTITIAL_AD;
            case 201:
            case 202:
            case 203:
            case 204:
                return AdType.NATIVE_AD;
            default:
                return AdType.NATIVE_EXPRESS_AD;
        }
    }

    /**
     * 模板号解析成模板名
     */
    public static String resolveTemplateName(long template) {
        AdType adType = resolveAdType(template);
        switch (adType) {
            case SPLASH_AD:
                return "NewSplashAD";
            case REWARD_AD:
                return "EncourageAD";
            case INTERSTITIAL_AD:
                return "InterstitialAD";
            case NATIVE_AD:
                return "NativeAD";
            case NATIVE_EXPRESS_AD:
                return "TemplateAD";
            default:
                return "";
        }
    }

    /**
     * 将广告类型转为模板名
     */
    public static String templateNameOf(AdType adType) {
        // adType must not be null, since switching on a null enum throws NullPointerException.
        switch (adType) {
            case SPLASH_AD:
                return "NewSplashAD";
            case REWARD_AD:
                return "EncourageAD";
            case INTERSTITIAL_AD:
                return "InterstitialAD";
            case NATIVE_AD:
                return "NativeAD";
            case NATIVE_EXPRESS_AD:
                return "TemplateAD";
            // NONE_AD has no template name and yields an empty string.
            default:
                return "";
        }
    }

    /**
     * 模板号转为对应的类型码（10005为互动广告）
     */
    public static int typeCodeOf(long template) {
        switch ((int) template) {
            case 100:
            case 101:
                return 10001;
            case 102:
            case 103:
                return 10002;
            case 104:
            case 105:
                return 10003;
            case 201:
            case 202:
            case 203:
            case 204:
                return 10004;
            case 301:
            case 302:
                return 10005;
            default:
                // Unlisted templates yield 10000; for example 106 gives 10000 here while
                // resolveAdType maps it to NATIVE_EXPRESS_AD.
                return 10000;
        }
    }
}
