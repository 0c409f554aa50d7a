package com.zenvero.advista.mob.ad.listener;

import com.zenvero.advista.mob.ad.TemplateAd;

/**
 * Stand-in for the Advista ad SDK's ad callbacks (no registry serves the SDK).
 */
public interface AdListener {
    void onLoadError(int errorCode, String errorMsg);

    void onAdLoaded(TemplateAd ad);

    void onAdExposureFailed(int errorCode, String errorMsg);

    void onAdClicked();

    void onAdClosed();

    void onAdExposure();

    void onShowError(int errorCode, String errorMsg);

    void onAdSkipped();

    void onResourceReady();
}
