/*
 * Holds the shared state and checks behind the interstitial, reward and splash ad objects, each of
 * which wraps its AdInfo and request in one BaseAd. Before showing, checkPrecondition runs an
 * ordered series of gates and reports the first failure to the listener on the UI thread;
 * markPresent then flags the ad as shown so later checks reject it as a repeat. checkValid is the
 * lighter test behind isValid. Win and loss bid results are sent on a background executor, and
 * only when the ad carries a non-empty nurl.
 */
package com.tencent.klevin.ad.common;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.SdkManager;
import com.tencent.klevin.ads.ad.AdRequest;
import com.tencent.klevin.ads.bean.AdInfo;
import com.tencent.klevin.base.log.KlevinLog;
import com.tencent.klevin.listener.AdListener;
import com.tencent.klevin.utils.BackgroundExecutor;
import com.tencent.klevin.utils.BidPriceEncoder;
import com.tencent.klevin.utils.MainThreadRunner;
import com.tencent.klevin.utils.NetworkUtils;

import java.util.HashMap;

/**
 * 广告通用逻辑，各广告类型委托此类处理
 */
public class BaseAd {
    protected AdInfo adInfo = null;
    protected AdRequest request = null;

    public BaseAd(AdRequest request, AdInfo adInfo) {
        this.request = request;
        this.adInfo = adInfo;
    }

    /**
     * 与show时机处理相关的各项检测，统一在此进行
     *
     * @return true 可以showAd, false 不允许showAd
     */
    protected boolean checkPrecondition(Context context, AdListener listener) {
        // Checks run in a fixed order and stop at the first failure, so only one error reaches the
        // listener: initialization, connectivity, template-type match, expiry, then repeat
        // exposure. adInfo and request must be non-null here, because the type check dereferences
        // both without a guard.
        SdkManager manager = SdkManager.getInstance();
        if (!manager.isInitialized()) {
            KlevinLog.debug("KLEVINSDK_baseAd", "SDK未初始化");
            AdErrorCode error = AdErrorCode.SDK_INIT_UNINITIALIZED;
            notifyError(listener, error.code, error.message);
            return false;
        }
        if (!NetworkUtils.isNetworkConnected(context)) {
            KlevinLog.debug("KLEVINSDK_baseAd", "当前网络不可用");
            AdErrorCode error = AdErrorCode.SDK_NETWORK_NOTREACHABLE;
            notifyError(listener, error.code, error.message);
            return false;
        }
        // For example, an ad loaded with template 104 resolves to INTERSTITIAL_AD, so showing it
        // through a request typed REWARD_AD stops here; the mismatch is reported with the
        // parse-failure code.
        if (AdTemplateUtils.resolveAdType(adInfo.getTemplate())
                != request.getAdType()) {
            // 若当前加载的广告类型与将要开启的广告类型不同，则提示错误
            KlevinLog.debug("KLEVINSDK_baseAd", "加载的广告类型与将要开启的广告不符合");
            AdErrorCode error = AdErrorCode.AD_REQUEST_PARSEDATA_FAIL;
            notifyError(listener, error.code, error.message);
            return false;
        }

        if (isExpired()) {
            KlevinLog.debug("KLEVINSDK_baseAd", "广告已过期, 请重新拉取");
            AdErrorCode error = AdErrorCode.AD_EXPIRE_ERROR;
            notifyError(listener, error.code, error.message);
            return false;
        }

        // isPresent becomes true through markPresent after a successful show, so a second show on
        // the same object stops here.
        if (adInfo.isPresent()) {
            KlevinLog.debug("KLEVINSDK_baseAd", "广告已曝光, 请重新拉取");
            AdErrorCode error = AdErrorCode.AD_IMP_REPEAT;
            notifyError(listener, error.code, error.message);
            return false;
        }
        return true;
    }

    /**
     * With no adInfo the ad counts as not expired.
     */
    protected boolean isExpired() {
        return adInfo != null && adInfo.isExpire();
    }

    /**
     * Unlike checkPrecondition, this reports nothing to a listener and ignores SDK state, network
     * and ad type; a null adInfo counts as invalid.
     */
    protected boolean checkValid() {
        if (adInfo == null) {
            return false;
        } else if (isExpired()) {
            KlevinLog.debug("KLEVINSDK_baseAd", "广告已过期");
            return false;
        } else if (adInfo.isPresent()) {
            KlevinLog.debug("KLEVINSDK_baseAd", "广告已曝光");
            return false;
        }
        return true;
    }

    /**
     * The show paths call this after launching or returning the ad view, which makes later
     * checkValid and checkPrecondition calls fail.
     */
    protected void markPresent() {
        if (adInfo != null) {
            adInfo.setPresent();
        }
    }

    /**
     * The callback is posted to the main thread, so it arrives after this method returns; a null
     * listener is skipped, and any exception thrown by the listener is reported instead of
     * propagated.
     */
    protected void notifyError(final AdListener listener, final int code, final String msg) {
        MainThreadRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listener != null) {
                        listener.onAdError(code, msg);
                    }
                } catch (Throwable e) {
                    KlevinManager.reportException(e);
                }
            }
        });
    }

    /**
     * 获取当前广告的ecpm
     *
     * @return 广告的ecpm，无广告信息时为-1
     */
    public int getECPM() {
        // Returns -1 when no adInfo is held; reportWinPrice treats -1 as the marker for an ad
        // without a price.
        if (adInfo != null) {
            return adInfo.getECPM();
        }
        return -1;
    }

    /**
     * @param price ecpm价格
     */
    public void reportWinPrice(final int price) {
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getNurl())) {
            // The caller's price is stored only when the ad has an eCPM: a call with price 500 on
            // an ad whose eCPM is -1 stores and reports -1 instead of 500.
            int winPrice = getECPM();
            winPrice = (winPrice == -1) ? -1 : price; //如果ecpm为-1，则此处winPrice填-1
            adInfo.setWinPrice(winPrice);
            final int reportPrice = winPrice;
            // setWinPrice runs on the caller's thread before the report is queued, so the stored
            // price is set even if the background send later fails.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> map = new HashMap<>(2);
                        map.put("_WIN_CODE_", 1);
                        // The price is encoded together with the request id before sending; this
                        // path passes 9 to sendBidResult and the loss path passes 10.
                        map.put("_WINNER_BID_PRICE_", BidPriceEncoder.encode(reportPrice, adInfo.getRequestId()));
                        adInfo.sendBidResult(9, map);
                    } catch (Throwable e) {
                        KlevinManager.reportException(e);
                    }
                }
            });
        }
    }

    /**
     * @param price 对方的ecpm价格
     * @param code  竞价失败原因
     */
    public void reportLossPrice(final int price, final int code, final String adnId) {
        // Unlike reportWinPrice, the competitor's price is passed through unchanged along with the
        // caller's reason code and adnId, and nothing is stored on adInfo.
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getNurl())) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HashMap<String, Object> map = new HashMap<>(3);
                        map.put("_WINNER_BID_PRICE_", BidPriceEncoder.encode(price, adInfo.getRequestId()));
                        map.put("_WIN_CODE_", code);
                        map.put("_ADN_ID_", adnId);
                        adInfo.sendBidResult(10, map);
                    } catch (Throwable e) {
                        KlevinManager.reportException(e);
                    }
                }
            });
        }
    }

}
