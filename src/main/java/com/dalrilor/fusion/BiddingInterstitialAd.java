/*
 * Drives one bidding interstitial slot through request gating, SDK initialization, loading,
 * showing, clicking, closing and win or loss notification. requestAd reads the slot params, rolls
 * a random threshold, checks isBidAllowed, reads the "290.300" bid entry and registers with a
 * controller. It then either posts handler message 1 after a delay or calls loadAd directly.
 * loadAd initializes the SDK, and on success loadInterstitial builds an AdRequest and attaches a
 * listener whose callbacks update state, ECPM and ext info and report through the loader and the
 * controller. notifyWin and notifyLoss copy auction values from a map into the controller and
 * forward a built ECPM map to the loaded ad.
 */
package com.dalrilor.fusion;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrilor.fusion.AdConfigModel.Beans.AdResponseData;
import com.dalrilor.fusion.AdConfigModel.Beans.AdSlotParams;
import com.dalrilor.fusion.AdConfigModel.Beans.BidEntry;
import com.dalrilor.fusion.AdConfigModel.Beans.ConfigHolder;
import com.dalrilor.fusion.AdConfigModel.Beans.UniteConfig;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 插屏广告
 */
public class BiddingInterstitialAd extends AdInstance implements ActionCallback {

    public Context context;
    public InterstitialLoader interstitialAd;
    public UniteConfig uniteConfig;
    public String adSlotId;
    public long requestTimeout;
    /**
     * When positive, requestAd defers through handler message 1 instead of loading immediately.
     */
    public long retryDelayMillis;
    public boolean biddingWon;
    /**
     * Rolled once per requestAd and reused by isBidAllowed both at request time and in showAd, so
     * both checks compare against the same value.
     */
    public int thresholdRate;
    /**
     * Null until requestAd builds it from the slot key.
     */
    public String complainConfigKey = null;
    /**
     * The win duration in onShown is measured from this value and only when it is positive.
     */
    public long requestStartTime;
    /**
     * Set once the slot params carry any bid entry; together with bidEntryFiltered it decides
     * whether onAdClicked forwards the click.
     */
    public boolean hasBidEntries = false;
    public boolean bidEntryFiltered = false;

    /**
     * initialize() is called only after every constructor argument has been stored.
     */
    public BiddingInterstitialAd(Context context, String adSlotId, long requestTimeout, long retryDelayMillis,
                                 AdSlotParams slotParams, AdResponseData responseData,
                                 AdLoaderBase adLoader) {
        this.context = context;
        this.adSlotId = adSlotId;
        this.requestTimeout = requestTimeout;
        this.retryDelayMillis = retryDelayMillis;
        this.slotParams = slotParams;
        this.loader = adLoader;
        this.responseData = responseData;
        initialize();
    }

    @Override
    public String getChannelName() {
        return "DALRILOR";
    }

    @Override
    public void requestAd() {
        // Without a loader nothing is requested and no error callback fires.
        if (loader == null) {
            return;
        }
        requestTag = slotParams.getRequestTag();
        slotKey = slotParams.getSlotKey();
        placementId = slotParams.getPlacementId();
        complainConfigKey = "complain_config_" + slotKey;
        ConfigHolder configHolder = slotParams.getConfigHolder();
        if (configHolder != null) {
            uniteConfig = configHolder.getUniteConfig();
        }
        thresholdRate = RandomUtil.randomInt(100);
        // 校验未通过时直接回调错误
        if (!isBidAllowed()) {
            // The gating failure is reported with code 10170 and nothing is loaded.
            handleError(String.valueOf(10170), 10170);
            return;
        }
        try {
            List<BidEntry> bidEntries = slotParams.getBidEntries();
            if (bidEntries != null && bidEntries.size() > 0) {
                hasBidEntries = true;
                for (int i = 0; i < bidEntries.size(); i++) {
                    BidEntry bidEntry = bidEntries.get(i);
                    // 按 290.300 配置的比例决定点击后是否继续上报
                    if ("290.300".equalsIgnoreCase(bidEntry.getKey())) {
                        // A value of "30" calls randomHit(30); a non-numeric value throws
                        // NumberFormatException, which is caught below and leaves the flag false.
                        // Because of the break, only the first matching entry counts.
                        bidEntryFiltered = RandomUtil.randomHit(Integer.parseInt(bidEntry.getValue()));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Controller setup and request reporting happen only when adManager exists and a
        // controller matches placementId; loading proceeds either way.
        if (adManager != null && ((controller = adManager.getControllerStore().findController(placementId)) != null)) {
            setupController();
            recordRequest();
            reportRequest();
        }
        Log.d("AdLog", getChannelName() + ":requestAd:" + requestTag + "====" + slotKey + "===" + retryDelayMillis);
        if (retryDelayMillis > 0) {
            // 延时请求
            handler.sendEmptyMessageDelayed(1, retryDelayMillis);
        } else {
            if (loader != null) {
                // Loads immediately only when the loader has no result yet and its source type is
                // not 2; otherwise requestAd ends after logging.
                if (loader.getResultCount() < 1 && loader.getSourceType() != 2) {
                    loadAd();
                }
            }
        }
    }

    @Override
    public void loadAd() {
        // Both steps run before SDK initialization, so they take effect even when initialization
        // fails.
        prepareLoad();
        markLoadStart();
        SdkInitializer.getInstance().init(context, requestTag, new LoadCallback() {
            @Override
            public void onError(int what, String msg) {
                // The init error's own code and message are dropped, and the failure is always
                // reported as 10160.
                handleError(String.valueOf(10160), 10160);
            }

            @Override
            public void success() {
                loadInterstitial();
            }
        });
    }

    public final void loadInterstitial() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.setRequestInfo(getRequestInfo());
        adRequestBuilder.setTimeout(requestTimeout);
        String extraData = getExtraData();
        // Extra data and params are set only when present; an empty string or a null map leaves
        // the builder untouched.
        if (!TextUtils.isEmpty(extraData)) {
            adRequestBuilder.setExtraData(extraData);
        }
        Map extMap = getExtraParams();
        if (extMap != null) {
            adRequestBuilder.setExtraParams(extMap);
        }
        // Built with the slot key read in requestAd, so this relies on requestAd having run first.
        AdRequest adRequest = (AdRequest) adRequestBuilder.build(slotKey);
        interstitialAd = new InterstitialLoader(context, adRequest);
        interstitialAd.setAdListener(new AdResponse() {
            @Override
            public void onAdLoaded() {
                Log.d("AdLog", "showAsnpInterstitialAd onAdLoaded()");
            }

            @Override
            public void onRenderSuccess() {
                Log.d("AdLog", "showAsnpInterstitialAd onRenderSuccess()");
                // State becomes ADLOAD before the ECPM is read, and exceptions from reading it are
                // swallowed so the load is still reported.
                state = AdState.ADLOAD;
                try {
                    if (interstitialAd != null) {
                        setEcpm(interstitialAd.getECPM());
                        setExtInfo(interstitialAd.getExtInfo());
                    }
                } catch (Exception e) {
                }
                recordLoaded();
                // In worker mode success goes through dispatchSplashWorkers instead of
                // notifyLoadSuccess.
                if (isWorkerMode()) {
                    dispatchSplashWorkers();
                } else {
                    notifyLoadSuccess();
                }
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onShown() {
                Log.d("AdLog", "showAsnpInterstitialAd onAdShown()");
                state = AdState.ADSHOW;
                // When biddingWon is set, the win flag is recorded on the controller and reported,
                // with a duration only if requestStartTime is positive.
                if (biddingWon) {
                    controller.setWinFlag("1");

                    if (requestStartTime > 0) {
                        long biddingTime = System.currentTimeMillis() - requestStartTime;
                        controller.setWinDuration(String.valueOf(biddingTime));
                    }
                    reportEvent();
                }
                // The loader is notified and the show reported only when its source type is not 2;
                // notifyShown, recordShown and prepareNext run in every case.
                if (loader != null && loader.getSourceType() != 2) {
                    loader.notifyAdShown(getChannelName());
                    reportShow();
                }
                notifyShown();
                recordShown();
                prepareNext();
            }

            @Override
            public void onAdClosed() {
                Log.d("AdLog", "showAsnpInterstitialAd onAdClosed()");
                if (loader != null && loader.getSourceType() != 2) {
                    loader.notifyAdClosed(getChannelName());
                }
                handleClose();
            }

            @Override
            public void onAdClicked() {
                Log.d("AdLog", "showAsnpInterstitialAd onAdClick()");
                // The click ext is reported to the controller before handleClick runs and before
                // the forwarding decision below.
                if(hasBidEntries && slotParams != null && controller != null){
                    controller.setClickExt(slotParams.getClickExt());
                    reportEvent();
                }
                handleClick();
                // For example, if entries exist but none has the key 290.300, the flag stays false
                // and the method returns after handleClick. If randomHit returned true, the click
                // continues to the loader and reports. With no entries at all the click is always
                // forwarded.
                if(hasBidEntries && !bidEntryFiltered)return;
                if (loader != null && loader.getSourceType() != 2) {
                    loader.notifyAdClicked(getChannelName());
                }
                reportClick();
                reportClickExtra();
            }

            @Override
            public void onAdFailedToLoad(int what, String msg) {
                Log.d("AdLog", "showAsnpInterstitialAd onAdFailedToLoad: " + what);
                try {
                    if (interstitialAd != null) {
                        // Ext info is stored before handleError, and any exception reading it is
                        // ignored so the error is still reported.
                        setExtInfo(interstitialAd.getExtInfo());
                    }
                } catch (Exception e) {
                }
                handleError(msg, what);
            }
        });
    }

    @Override
    public void maybeCloseAd() {
        // Closes only when shouldClose allows it and an ad object exists.
        if (shouldClose() && interstitialAd != null) {
            closeAd();
        }
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isAdReady() {
        // False until loadInterstitial has created the loader.
        if (interstitialAd == null) {
            return false;
        }
        return interstitialAd.isReady();
    }

    @Override
    public void destroyAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    public AdSlotParams getSlotParams() {
        return slotParams;
    }

    @Override
    public String getAdDataString() {
        if (interstitialAd == null) {
            return null;
        }
        return toAdDataString(interstitialAd.getAdData());
    }

    @Override
    public AdState getAdState() {
        return state;
    }

    @Override
    public String getEcpmValue() {
        if (interstitialAd == null) {
            return null;
        }
        // The integer ECPM is returned as its decimal string.
        return String.valueOf(interstitialAd.getECPM());
    }

    @Override
    public JSONObject getAdDataJson() {
        if (interstitialAd == null) {
            return null;
        }
        return toAdDataJson(interstitialAd.getAdData());
    }

    @Override
    public void showAd(Activity activity) {
        Log.d("AdLog", getChannelName() + " out make show ad");
        try {
            // Re-checks gating with the threshold rolled in requestAd; the time window may have
            // moved on since the request.
            if (!isBidAllowed()) {
                handleError(String.valueOf(10170), 10170);
                return;
            }
            if (interstitialAd != null) {
                interstitialAd.show(activity);
            }
        } catch (Throwable throwable) {
            // 捕获所有异常
        }
    }

    @Override
    public void notifyLoss(Map map) {
        try {
            if (interstitialAd != null) {
                String winPrice = null;
                // Each map value is used only when it is a non-null String, and it is passed to
                // the controller only when non-empty.
                if (map.containsKey("winPrice")) {
                    Object winPriceObj = map.get("winPrice");
                    if (winPriceObj != null && winPriceObj instanceof String) {
                        winPrice = (String) winPriceObj;
                        if (controller != null && !TextUtils.isEmpty(winPrice)) {
                            controller.setWinPrice(winPrice);
                        }
                    }
                }
                String dsp = null;
                if (map.containsKey("adnId")) {
                    Object adnIdObj = map.get("adnId");
                    if (adnIdObj != null && adnIdObj instanceof String) {
                        dsp = (String) adnIdObj;
                        if (controller != null && !TextUtils.isEmpty(dsp)) {
                            controller.setAdnId(dsp);
                        }
                    }
                }
                String lossReason = null;
                if (map.containsKey("lossReason")) {
                    Object lossReasonObj = map.get("lossReason");
                    if (lossReasonObj != null && lossReasonObj instanceof String) {
                        lossReason = (String) lossReasonObj;
                        if (controller != null && !TextUtils.isEmpty(lossReason)) {
                            controller.setLossReason(lossReason);
                        }
                    }
                }
                // A winPrice of "120" gives 120; "12.5", a non-numeric value or a missing key
                // leaves 0.
                int win = 0;
                if (!TextUtils.isEmpty(winPrice)) {
                    try {
                        win = Integer.parseInt(winPrice);
                    } catch (Exception e) {
                    }
                }
                // The loss map is sent whenever an ad exists, even if every key was missing; a
                // null map throws NullPointerException, which is swallowed, so nothing is sent.
                Map ecpmMap = EcpmMaps.Builder.buildLossMap(win, -1, dsp, lossReason, -1);
                interstitialAd.sendLossNotification(ecpmMap);
                reportEvent();
                onLossReported();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void notifyWin(Map map) {
        try {
            if (interstitialAd != null) {
                // The ad's own ECPM goes into the win map; the map's winPrice is only recorded on
                // the controller.
                int ecpm = interstitialAd.getECPM();
                if (map.containsKey("winPrice")) {
                    Object winPriceObj = map.get("winPrice");
                    if (winPriceObj != null && winPriceObj instanceof String) {
                        String winPrice = (String) winPriceObj;
                        if (controller != null && !TextUtils.isEmpty(winPrice)) {
                            controller.setWinPrice(winPrice);
                        }
                    }
                }

                String dsp = null;
                if (map.containsKey("adnId")) {
                    Object adnIdObj = map.get("adnId");
                    if (adnIdObj != null && adnIdObj instanceof String) {
                        dsp = (String) adnIdObj;
                        if (controller != null && !TextUtils.isEmpty(dsp)) {
                            controller.setAdnId(dsp);
                        }
                    }
                }

                String highestLoss = null;
                if (map.containsKey("highestLossPrice")) {
                    Object highestLossObj = map.get("highestLossPrice");
                    if (highestLossObj != null && highestLossObj instanceof String) {
                        highestLoss = (String) highestLossObj;
                        if (controller != null && !TextUtils.isEmpty(highestLoss)) {
                            controller.setHighestLossPrice(highestLoss);
                        }
                    }
                }

                String auctionPrice = null;
                if (map.containsKey("auctionExt")) {
                    Object auctionPriceObj = map.get("auctionExt");
                    if (auctionPriceObj != null && auctionPriceObj instanceof String) {
                        auctionPrice = (String) auctionPriceObj;
                        if (controller != null && !TextUtils.isEmpty(auctionPrice)) {
                            controller.setAuctionExt(auctionPrice);
                        }
                    }
                }

                // Parsed like winPrice in notifyLoss: a missing or non-integer value leaves 0.
                int loss = 0;
                try {
                    if(!TextUtils.isEmpty(highestLoss)){
                        loss = Integer.parseInt(highestLoss);
                    }
                }catch (Exception e){
                }
                Map ecpmMap = EcpmMaps.Builder.buildWinMap(ecpm, loss, dsp, -1);
                // 添加拍卖价到竞价结果
                if (ecpmMap != null && !TextUtils.isEmpty(auctionPrice)) {
                    ecpmMap.put("auctionPrice", auctionPrice);
                }
                interstitialAd.sendWinNotification(ecpmMap);
                reportEvent();
                onWinReported();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 在 uniteTime 间隔内，按配置比例与随机阈值决定是否允许
    public final boolean isBidAllowed() {
        // Starts true, so an exception thrown while reading config or prefs leaves the bid
        // allowed.
        boolean bidAllowed = true;
        try {
            if (uniteConfig == null) {
                return true;
            }
            int rate = uniteConfig.getRate();
            long uniteTime = uniteConfig.getUniteTime();
            // The timestamp is read from prefs under "uniteTime"; this class never writes it.
            long preUniteTime = (long) PrefsUtil.get(context, "uniteTime", 0L);
            // Example: uniteTime 60000 and a stored time 20000 ms ago fall inside the window, so
            // with rate 30 and threshold 50 the bid is denied, and with threshold 20 it is
            // allowed. Rate 100, a stored time of 0 or a uniteTime of 0 always allow it.
            if (preUniteTime > 0 && uniteTime > 0 && (System.currentTimeMillis() - preUniteTime < uniteTime)) {
                if (rate < thresholdRate && rate != 100) {
                    bidAllowed = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bidAllowed;
    }

    public final void dispatchSplashWorkers() {
        if (loader == null) return;
        Log.d("AdLog", "splashWorkers:" + loader.getSplashWorkers().toString());
        // After checkWorkerState, SUCCESS notifies the loader with a null second argument, FAIL
        // only logs, and any other state does nothing.
        checkWorkerState();
        if (workerState == WorkerState.SUCCESS) {
            loader.notifyWorkerSuccess(getChannelName(), null);
        } else if (workerState == WorkerState.FAIL) {
            Log.d("AdLog", "other worker shown," + getChannelName() + " remove");
        }
    }

}
