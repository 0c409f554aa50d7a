/*
 * Splash-ad adapter that drives one network's SplashAd for a shared loader. startRequest reads the
 * slot parameters and gates the request with a stored rate rule. It then reads threshold configs,
 * prepares reports, and requests either at once or after a delay. requestAd initialises the
 * network config; on success, loadSplashAd builds the request and attaches a listener whose
 * callbacks set adState, write reports and forward show, click and close events to the loader.
 * Bidding outcomes arrive through onWinNotify and onLossNotify, which copy price fields into the
 * report before notifying the SplashAd.
 */
package com.dalrilor.fusion;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import app.config.model.AdSlotParams;
import app.config.model.AdResponseData;
import app.config.model.ComplainConfig;
import app.config.model.ThresholdConfig;
import app.config.model.UniteConfig;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 闪屏广告实现
 */
public class DalriLorSplashAd extends AdInstance implements ActionCallback {

    public Context context;
    public String posId;
    public ViewGroup container;
    /**
     * Created only in loadSplashAd, after config init succeeds. Until then it is null, which is
     * why the readers below test it first.
     */
    public SplashAd splashAd;
    public long timeoutMillis;
    /**
     * When positive, startRequest posts handler message 1 after this many milliseconds instead of
     * calling requestAd directly.
     */
    public long delayMillis;
    /**
     * Only when true does onAdShowing record show state and show cost in the report.
     */
    public boolean winFlag;
    /**
     * Show cost is recorded only when this is positive. For example, a start of 1000 and a show at
     * 1450 store "450".
     */
    public long showStartTime;
    public String complainConfigKey = null;
    public UniteConfig uniteConfig;
    /**
     * Set as soon as any threshold config exists. While true, clicks are forwarded to the loader
     * only if clickThresholdEnabled is also true.
     */
    public boolean displayConfigEnabled = false;
    public boolean clickThresholdEnabled = false;
    /**
     * Drawn fresh on each startRequest and compared with the unite percent in isRequestAllowed.
     */
    public int thresholdValue;
    /**
     * Although named px, this value and heightPx are treated as dp: loadSplashAd converts them to
     * pixels, and zero or negative becomes 0.
     */
    public int widthPx;
    public int heightPx;

    public DalriLorSplashAd(Context context, String posId, long timeoutMillis, long delayMillis,
                         ViewGroup container, AdSlotParams slotParams, AdResponseData responseData,
                         int widthPx, int heightPx, AdLoaderBase adLoader) {
        this.context = context;
        this.posId = posId;
        this.container = container;
        this.timeoutMillis = timeoutMillis;
        this.delayMillis = delayMillis;
        this.slotParams = slotParams;
        this.adLoader = adLoader;
        this.responseData = responseData;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        // init runs last, after every constructor argument has been stored.
        init();
    }

    @Override
    public void startRequest() {
        // Without a loader the whole request is skipped, and none of the fields below are filled.
        if (adLoader != null) {
            appId = slotParams.getAppId();
            spaceId = slotParams.getSpaceId();
            reportKey = slotParams.getReportKey();
            complainConfigKey = "complain_config_" + spaceId;
            // The complain config is optional. Without it uniteConfig stays null, and
            // isRequestAllowed then always allows.
            ComplainConfig complainConfig = slotParams.getComplainConfig();
            if (complainConfig != null) {
                uniteConfig = complainConfig.getUniteConfig();
            }
            // The draw must happen before isRequestAllowed, because that check compares against
            // it.
            thresholdValue = MathUtils.randomInt(100);
            // A blocked request fails at once with 10170. It skips the threshold, report and
            // request steps.
            if (!isRequestAllowed()) {
                onAdFailed(String.valueOf(10170), 10170);
                return;
            }
            try {
                List<ThresholdConfig> tcs = slotParams.getThresholdConfigs();
                // Example: configs exist but none has key "290.300". Then displayConfigEnabled is
                // true and clickThresholdEnabled stays false, so clicks are reported but not
                // forwarded.
                if (tcs != null && tcs.size() > 0) {
                    displayConfigEnabled = true;
                    for (int i = 0; i < tcs.size(); i++) {
                        ThresholdConfig tc = tcs.get(i);
                        if ("290.300".equalsIgnoreCase(tc.getKey())) {
                            // A non-numeric value makes parseInt throw. The catch below leaves
                            // clickThresholdEnabled false while displayConfigEnabled is already
                            // true.
                            clickThresholdEnabled = MathUtils.isHit(Integer.parseInt(tc.getValue()));
                            break;
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Report setup runs only when the store holds a report for reportKey; otherwise
            // adReport stays null.
            if (reportManager != null) {
                adReport = reportManager.getReportStore().getReport(reportKey);
                if (adReport != null) {
                    initReport();
                    fillReport();
                    uploadInitReport();
                }
            }
            Log.d("BeiZis", getPlatformName() + ":requestAd:" + appId + "====" + spaceId + "===" + delayMillis);
            if (delayMillis > 0) {
                handler.sendEmptyMessageDelayed(1, delayMillis);
            } else {
                // The immediate path requests only if the loader has no success yet and its state
                // is not 2. For example, a success count of 1 means no request.
                if (adLoader != null && adLoader.getSuccessCount() < 1 && adLoader.getState() != 2) {
                    requestAd();
                }
            }
        }
    }

    @Override
    public void attachActivity(Activity activity) {}

    @Override
    public void pauseAd() {
        if (splashAd != null) {
            splashAd.pause();
        }
    }

    @Override
    public void dismissIfReady() {
        if (canDismiss() && splashAd != null) {
            dismissAd();
        }
    }

    @Override
    public void requestAd() {
        // beforeRequest and reportRequest run before config init, so the request is recorded even
        // when init later fails with 10160.
        beforeRequest();
        reportRequest();
        ConfigManager.getInstance().init(context, appId, new ConfigCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                onAdFailed(String.valueOf(10160), 10160);
            }

            @Override
            public void success() {
                // Loading begins only after config init succeeds. On failure, splashAd stays null.
                loadSplashAd();
            }
        });
    }

    public final void loadSplashAd() {
        AdRequest.AdRequestBuilder builder = new AdRequest.AdRequestBuilder();
        builder.setRequestId(getRequestId());
        builder.setTimeout(timeoutMillis);
        // 使用配置传递的宽高（dp->px）
        int wPx = widthPx > 0 ? ScreenUtils.dpToPx(context, widthPx) : 0;
        int hPx = heightPx > 0 ? ScreenUtils.dpToPx(context, heightPx) : 0;
        builder.setSize(wPx, hPx);

        // Custom data and extras are optional and are set on the builder only when present.
        String customData = getCustomData();
        if (!TextUtils.isEmpty(customData)) {
            builder.setCustomData(customData);
        }
        Map extras = getExtras();
        if (extras != null) {
            builder.setExtras(extras);
        }

        AdRequest adRequest = (AdRequest) builder.build(spaceId);
        // Replaces any previous SplashAd. The listener reads the splashAd field, so its callbacks
        // use whichever instance is current.
        splashAd = new SplashAd(context, adRequest);
        splashAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("BeiZis", "showAsnpSplashAd onAdLoaded()");
            }

            @Override
            public void onAdFailedToLoad(int code, String message) {
                Log.d("BeiZis", "showAsnpSplashAd onAdFailedToLoad: " + code);
                try {
                    if (splashAd != null) {
                        // The ad extra is captured before onAdFailed, so it is already set when
                        // failure handling runs. Errors while reading it are ignored.
                        setAdExtra(splashAd.getAdExtra());
                    }
                } catch (Exception e) {
                    // ignore on failure
                }
                onAdFailed(message, code);
            }

            @Override
            public void onAdShown() {}

            @Override
            public void onAdShowing() {
                Log.d("BeiZis", "showAsnpSplashAd onAdShown()");
                adState = AdState.ADSHOW;
                // Show state and cost are written and uploaded only for the winning instance.
                if (winFlag) {
                    adReport.setShowState("1");
                    if (showStartTime > 0) {
                        long curTime = System.currentTimeMillis();
                        long timeUsed = curTime - showStartTime;
                        adReport.setShowCost(String.valueOf(timeUsed));
                    }
                    uploadReport();
                }
                // The loader is told only when its state is not 2. reportShow, recordShow and
                // finishShow run either way.
                if (adLoader != null && adLoader.getState() != 2) {
                    adLoader.onAdShown(getPlatformName());
                    notifyShown();
                }
                reportShow();
                recordShow();
                finishShow();
            }

            @Override
            public void onRenderSuccess() {
                Log.d("BeiZis", "showAsnpSplashAd onRenderSuccess()");
                // Render success, not onAdLoaded, marks the ad loaded and captures the eCPM and
                // extra before the load is reported.
                adState = AdState.ADLOAD;
                if (splashAd != null) {
                    try {
                        setEcpm(splashAd.getECPM());
                        setAdExtra(splashAd.getAdExtra());
                    } catch (Exception e) {
                        // ignore on failure
                    }
                }
                reportLoaded();
                // Either the worker dispatch decides the outcome or onLoaded is called; never
                // both.
                if (shouldDispatchWorkers()) {
                    dispatchSplashWorkers();
                } else {
                    onLoaded();
                }
            }

            @Override
            public void onAdClicked() {
                Log.d("BeiZis", "showAsnpSplashAd onAdClick()");
                // Click info is uploaded only when threshold configs exist and both slotParams and
                // adReport are present.
                if (displayConfigEnabled && slotParams != null && adReport != null) {
                    adReport.setClickInfo(slotParams.getClickInfo());
                    uploadReport();
                }
                reportClick();
                // When displayConfigEnabled is false, clicks are forwarded. When it is true, they
                // are forwarded only if clickThresholdEnabled is true; otherwise only reportClick
                // has run.
                if (!displayConfigEnabled || clickThresholdEnabled) {
                    if (adLoader != null && adLoader.getState() != 2) {
                        adLoader.onAdClicked(getPlatformName());
                    }
                    notifyClicked();
                    recordClick();
                }
            }

            @Override
            public void onAdClosed() {
                Log.d("BeiZis", "showAsnpSplashAd onAdClosed()");
                // The close goes to the loader unless its state is 2, but reportClose always runs.
                if (adLoader != null && adLoader.getState() != 2) {
                    adLoader.onAdClosed(getPlatformName());
                }
                reportClose();
            }
        });
    }

    /**
     * Allows by default, and blocks only when all of these hold: uniteConfig exists, the stored
     * "uniteTime" and the interval are both positive, less than the interval has elapsed, and the
     * percent is below thresholdValue and is not 100. Example: interval 60000, last time 20000 ms
     * ago, percent 30 and thresholdValue 55 blocks; with thresholdValue 25 it is allowed. Any
     * exception leaves the request allowed.
     */
    public final boolean isRequestAllowed() {
        boolean allowed = true;
        try {
            if (uniteConfig == null) {
                return true;
            }
            int percent = uniteConfig.getPercent();
            long interval = uniteConfig.getInterval();
            long lastReqTime = (long) PrefsUtil.get(context, "uniteTime", 0L);
            if (lastReqTime > 0 && interval > 0) {
                if (System.currentTimeMillis() - lastReqTime < interval) {
                    if (!(percent >= thresholdValue || percent == 100)) {
                        allowed = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return allowed;
    }

    @Override
    public void showAdNow() {
        Log.d("BeiZis", getPlatformName() + " out make show ad");
        try {
            // Shows in the container given to the constructor. Any throwable is printed and
            // swallowed.
            if (splashAd != null) {
                splashAd.show(container);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void showAdInContainer(ViewGroup container) {
        Log.d("BeiZis", getPlatformName() + " out make show ad");
        try {
            // The rate gate is checked again at show time, so an ad loaded earlier can still be
            // refused with 10170 here.
            if (!isRequestAllowed()) {
                onAdFailed(String.valueOf(10170), 10170);
                return;
            }
            if (splashAd != null) {
                splashAd.show(container);
            }
        } catch (Throwable throwable) {
            // ignore on failure
        }
    }

    public final void dispatchSplashWorkers() {
        if (adLoader != null) {
            Log.d("BeiZis", "splashWorkers:" + adLoader.getWorkers().toString());
            // updateWorkerStatus sets workerStatus. SUCCESS notifies the loader, FAIL only logs,
            // and any other status does nothing.
            updateWorkerStatus();
            if (this.workerStatus == WorkerStatus.SUCCESS) {
                adLoader.notifySuccess(getPlatformName(), null);
            } else if (this.workerStatus == WorkerStatus.FAIL) {
                Log.d("BeiZis", "other worker shown," + getPlatformName() + " remove");
            }
        }
    }

    @Override
    public String getPlatformName() {return "DALRILOR"; }

    @Override
    public AdState getAdState() {
        return adState;
    }

    @Override
    public AdSlotParams getSlotParams() {
        return slotParams;
    }

    @Override
    public void onLossNotify(Map map) {
        try {
            if (splashAd != null) {
                String winPriceStr = null;
                // Each map field is copied only when it is a non-null, non-empty String; other
                // types are ignored.
                if (map.containsKey("winPrice")) {
                    Object winPrice = map.get("winPrice");
                    if (winPrice != null && winPrice instanceof String) {
                        winPriceStr = (String) winPrice;
                        if (adReport != null && !TextUtils.isEmpty(winPriceStr)) adReport.setWinPrice(winPriceStr);
                    }
                }
                String adnIdStr = null;
                if (map.containsKey("adnId")) {
                    Object adnId = map.get("adnId");
                    if (adnId != null && adnId instanceof String) {
                        adnIdStr = (String) adnId;
                        if (adReport != null && !TextUtils.isEmpty(adnIdStr)) adReport.setAdnId(adnIdStr);
                    }
                }
                String lossReason = null;
                if (map.containsKey("lossReason")) {
                    Object lossReasonObj = map.get("lossReason");
                    if (lossReasonObj != null && lossReasonObj instanceof String) {
                        lossReason = (String) lossReasonObj;
                        if (adReport != null && !TextUtils.isEmpty(lossReason)) adReport.setLossReason(lossReason);
                    }
                }
                // The win price is parsed as an int. Missing or non-integer text, for example
                // "12.5", leaves it at 0.
                int win_price = 0;
                if (!TextUtils.isEmpty(winPriceStr)) {
                    try {
                        win_price = Integer.parseInt(winPriceStr);
                    } catch (Exception e) {
                        // ignore on failure
                    }
                }
                Map result_map = AdResultBuilder.AdResultParams.buildLossParams(win_price, -1, adnIdStr, lossReason, -1);
                // Order: notify the ad, upload the report, then mark the loss reported. An
                // exception at any step is swallowed, so earlier report fields may stay set.
                splashAd.sendLossNotification(result_map);
                uploadReport();
                onLossReported();
            }
        } catch (Exception e) {
            // ignore on failure
        }
    }

    @Override
    public JSONObject getAdJson() {
        if (splashAd == null) return null;
        return toJson(splashAd.getAdData());
    }

    @Override
    public String getAdToken() {
        if (splashAd == null) return null;
        return getToken(splashAd.getAdData());
    }

    @Override
    public boolean isReady() {
        // Returns false until an ad exists, then defers to the ad's own validity.
        if (splashAd == null) return false;
        return splashAd.isValid();
    }

    @Override
    public void onWinNotify(Map map) {
        try {
            if (splashAd != null) {
                // Our own eCPM and the parsed highest loss price are passed to buildWinParams. The
                // win price is only stored in the report.
                int ecpm = splashAd.getECPM();
                if (map.containsKey("winPrice")) {
                    Object winPrice = map.get("winPrice");
                    if (winPrice != null && winPrice instanceof String) {
                        String winPriceStr = (String) winPrice;
                        if (adReport != null && !TextUtils.isEmpty(winPriceStr)) adReport.setWinPrice(winPriceStr);
                    }
                }
                String adnIdStr = null;
                if (map.containsKey("adnId")) {
                    Object adnId = map.get("adnId");
                    if (adnId != null && adnId instanceof String) {
                        adnIdStr = (String) adnId;
                        if (adReport != null && !TextUtils.isEmpty(adnIdStr)) adReport.setAdnId(adnIdStr);
                    }
                }
                String highestLossPrice = null;
                if (map.containsKey("highestLossPrice")) {
                    Object highestLossPriceObj = map.get("highestLossPrice");
                    if (highestLossPriceObj != null && highestLossPriceObj instanceof String) {
                        highestLossPrice = (String) highestLossPriceObj;
                        if (adReport != null && !TextUtils.isEmpty(highestLossPrice)) adReport.setHighestLossPrice(highestLossPrice);
                    }
                }
                String auctionPrice = null;
                if (map.containsKey("auctionExt")) {
                    Object auctionPriceObj = map.get("auctionExt");
                    if (auctionPriceObj != null && auctionPriceObj instanceof String) {
                        auctionPrice = (String) auctionPriceObj;
                        if (adReport != null && !TextUtils.isEmpty(auctionPrice)) adReport.setAuctionExt(auctionPrice);
                    }
                }
                int lossPrice = 0;
                try {
                    if (!TextUtils.isEmpty(highestLossPrice)) {
                        // Non-integer text leaves lossPrice at 0.
                        lossPrice = Integer.parseInt(highestLossPrice);
                    }
                } catch (Exception e) {
                    // ignore on failure
                }
                Map result_map = AdResultBuilder.AdResultParams.buildWinParams(ecpm, lossPrice, adnIdStr, -1);
                // The auctionExt value is added under the key "auctionPrice", but only when the
                // params map exists and the value is non-empty.
                if (result_map != null && !TextUtils.isEmpty(auctionPrice)) result_map.put("auctionPrice", auctionPrice);
                splashAd.sendWinNotification(result_map);
                uploadReport();
                onWinReported();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getEcpmString() {
        if (splashAd == null) return null;
        // Returns the int eCPM as text, for example "1200", or null when no ad exists.
        return String.valueOf(splashAd.getECPM());
    }
}
