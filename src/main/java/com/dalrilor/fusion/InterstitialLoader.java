/*
 * Interstitial-format loader that only tags its format and forwards responses and resource release
 * to the base loader.
 */
package com.dalrilor.fusion;

import android.content.Context;

/**
 * 插屏广告加载类
 */
public final class InterstitialLoader extends BaseInterstitialLoader {

    public InterstitialLoader(Context context, AdRequest adRequest)  {
        super(context, adRequest);
    }

    @Override
    public AdFormat getFormat()  {
        return AdFormat.INTERSTITIAL;
    }

    public void handleResponse(AdResponse adResponse)  {
        super.dispatchResponse(adResponse);
    }

    public void release(Context context)  {
        super.releaseResources(context);
    }
}
