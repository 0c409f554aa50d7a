package com.zenvero.advista.mob.ad;

import android.content.Context;

import com.zenvero.advista.mob.ad.listener.AdListener;
import com.zenvero.advista.sdk.AdLoadParams;

/**
 * Stand-in for the Advista ad SDK's loaded ad (no registry serves the SDK; an ad service is not
 * rebuilt): one plain placeholder ad, worked through its controller.
 */
public class TemplateAd {
    public static final int SPLASH = 1;
    public static final int INTERSTITIAL = 2;
    public static final int REWARD_VIDEO = 3;
    public static final int NATIVE = 4;

    private final AdControllerProxy controller;

    public TemplateAd(Context context, int kind, AdLoadParams params, AdListener listener) {
        controller = new AdControllerProxy(context, kind, params, listener);
    }

    public AdControllerProxy getAdControllerProxy() {
        return controller;
    }
}
