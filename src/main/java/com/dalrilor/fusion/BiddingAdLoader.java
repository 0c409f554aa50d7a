/*
 * Loads an ad slot and picks which ad instance serves each response. In bidding mode every
 * response yields a bidding interstitial; otherwise the channel key chooses an SDK instance or
 * falls back to the default supplied by the base loader. Once an instance is held, it is shown
 * through it and its price is read back as an integer eCPM.
 */
package com.dalrilor.fusion;

import android.app.Activity;
import android.content.Context;

import com.dalrilor.fusion.config.AdStrategy.AdResponseData;
import com.dalrilor.fusion.config.AdStrategy.AdSlotParams;

import java.util.List;

/**
 * 广告加载类，按渠道创建广告实例
 */
public class BiddingAdLoader extends AdLoaderBase {
    /**
     * Set from outside through setSortOrder; no method here reads it.
     */
    public int sortOrder;
    public int priceLevel;

    public BiddingAdLoader(Context context, String adSlotId,
            AdCallbackBase adCallback, long maxFetchTimeInMs, int priceLevel) {
        super(context, adSlotId, adCallback, maxFetchTimeInMs);
        this.priceLevel = priceLevel;
    }


    /**
     * Bidding mode always produces a BiddingInterstitialAd, whatever the key. Otherwise, a key
     * matching the platform name or "DALRILOR", ignoring case, gets an SdkAdInstance. Any other key
     * returns defaultInstance unchanged.
     */
    @Override
    public AdInstance createAdInstance(AdResponseData nextResponse,
            String key, AdSlotParams apiParams,
            List loadInfoIndexList, AdInstance defaultInstance) {
        apiParams.getId();
        // The response start time is passed to whichever instance is built, so its fetch timing
        // starts from the response rather than from this call.
        long startTime = nextResponse.getStartTime();
        if (biddingMode) {
            return new BiddingInterstitialAd(context, adSlotId, adCallback,
                    startTime,
                    apiParams, nextResponse, this);
        }
        // The null-safe form is used for the literal, so a null key simply fails both tests and
        // falls through to defaultInstance.
        if (AdSdkConfig.getPlatformName().equalsIgnoreCase(key) || "DALRILOR".equalsIgnoreCase(key)) {
            return new SdkAdInstance(context, adSlotId, adCallback,
                    startTime, apiParams, nextResponse,
                    this);
        }
        return defaultInstance;
    }

    @Override
    public void notifyAdStatus() {
        if (adController != null) {
            adController.setStatus("3");
        }
    }

    public void reloadAd() {
        loadAd();
    }

    public int parseEcpm() {

        // Returns -1 when there is no instance, no price string, or a string that is not a whole
        // number; for example "120" gives 120, while "1.5" or "" gives -1.
        int price = -1;
        AdInstance instance = adInstance;
        if (instance != null) {
            String priceStr = instance.getPrice();
            if (priceStr != null) {
                try {
                    price = Integer.parseInt(priceStr);
                } catch (NumberFormatException e) {
                    price = -1;
                }
            }
        }
        return price;
    }

    public void showAd(Activity activity) {
        // Does nothing if either the activity or the loaded instance is missing.
        if (activity != null && adInstance != null) {
            adInstance.show(activity);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void cancel() {
        // Passes no reason to the base cancel handling.
        handleCancel(null);
    }

    public void setSortOrder(int order) {
        sortOrder = order;
    }

}
