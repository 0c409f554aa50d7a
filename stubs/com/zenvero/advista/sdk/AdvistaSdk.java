package com.zenvero.advista.sdk;

import android.app.Activity;
import android.app.Application;

import com.zenvero.advista.mob.ad.TemplateAd;
import com.zenvero.advista.mob.ad.listener.AdListener;
import com.zenvero.advista.mob.ad.listener.RewardAdListener;

/**
 * Stand-in for the Advista ad SDK's entry point (no registry serves the SDK). An ad service is not
 * rebuilt: no ad is loaded from any network. Once the SDK is initialised for the app, each request
 * is answered with a plain placeholder ad (see TemplateAd); before that there is nothing to serve,
 * and the request gets a "no fill" error.
 */
public class AdvistaSdk {
    /** Error code of a request that gets no ad. */
    public static final int NO_FILL = 204;

    private static final AdvistaSdk INSTANCE = new AdvistaSdk();

    private Application application;
    private AdConfig customParams = new AdConfig();

    public static String geVersion() {
        return "standin-1.0";
    }

    public static AdvistaSdk getInstance() {
        return INSTANCE;
    }

    public void init(String appId, Application application, InitListener listener) {
        this.application = application;
        listener.onInitSuccess();
    }

    public void saveCustomParams(AdConfig config) {
        customParams = config;
    }

    /** The privacy settings the app saved last. */
    public AdConfig getCustomParams() {
        return customParams;
    }

    public void loadSplashAd(Activity activity, AdLoadParams params, AdListener listener) {
        load(activity, TemplateAd.SPLASH, params, listener);
    }

    public void loadInterstitialAd(Activity activity, AdLoadParams params, AdListener listener) {
        load(activity, TemplateAd.INTERSTITIAL, params, listener);
    }

    public void loadRewardVideoAd(Activity activity, AdLoadParams params, RewardAdListener listener) {
        load(activity, TemplateAd.REWARD_VIDEO, params, listener);
    }

    public void loadNativeAd(Activity activity, AdLoadParams params, AdListener listener) {
        load(activity, TemplateAd.NATIVE, params, listener);
    }

    private void load(Activity activity, int kind, AdLoadParams params, AdListener listener) {
        if (application == null || application != activity.getApplication()) {
            listener.onLoadError(NO_FILL, "no fill: the SDK is not initialised");
            return;
        }
        listener.onAdLoaded(new TemplateAd(activity, kind, params, listener));
        // A placeholder has no images or video to fetch: it is ready as soon as it is made.
        listener.onResourceReady();
    }
}
