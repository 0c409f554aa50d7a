/*
 * Wraps one loaded TemplateAd for the host's native ad API. getNativeAd returns the ad's view from
 * its controller proxy. render reports success only if the proxy is already ready; otherwise
 * nothing is sent here, and the loader's onResourceReady reports render success later.
 */
package com.zenvero.uniad;

import android.view.View;

import com.zenvero.advista.mob.ad.TemplateAd;
import com.zenvero.advista.mob.view.BaseAdView;

import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;

public class AdvistaCustomNativeAd extends UniAdCustomNativeAd {

    private TemplateAd nativeAd;

    public AdvistaCustomNativeAd(TemplateAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public View getNativeAd() {
        // 返回广告View
        BaseAdView adView = null;
        try {
            // If the proxy throws, the host gets a null view.
            adView = nativeAd.getAdControllerProxy().getAdView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adView;
    }

    @Override
    public void render() {
        try {
            // When the ad is not ready, render sends no failure and waits for the loader's
            // onResourceReady.
            if (nativeAd.getAdControllerProxy().isReady()) {
                onRenderSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void destroy() {
        try {
            // The wrapper always gets an ad from its constructor, but a null one is still
            // tolerated here.
            if (nativeAd != null) {
                nativeAd.getAdControllerProxy().destroyAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
