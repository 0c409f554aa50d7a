/*
 * Shows an adapter's ad view by adding it to a container set by the caller. A not-ready failure is
 * reported when the adapter isn't ready or the container is missing or not visible.
 */
package com.dalrilor.fusion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 视图广告显示
 */
public abstract class ViewAdDisplay extends BaseInterstitialLoader {
    public ViewGroup container;

    public ViewAdDisplay(Context context, AdSlotConfig adSlot) {
        super(context, adSlot);
    }

    @Override
    public final void showAd(Context context) {
        // setContainer must run first. If the adapter is ready and the container visible but
        // getAdView returns null, nothing is added and no failure is reported.
        if (adapter.isReady() && this.isContainerVisible(this.container)) {
            View adView = adapter.getAdView(false);
            if (adView != null) {
                this.container.addView(adView);
            }
        } else {
            adapter.notifyShowFailed(AdErrorCode.ERROR_AD_NOT_READY_TO_SHOW);
        }
    }

    public final boolean isContainerVisible(ViewGroup container) {
        return container != null && this.isVisible(container);
    }

    public final boolean isVisible(ViewGroup container) {
        // Checks only the container's own visibility flag, not the visibility of its parents.
        return container.getVisibility() == View.VISIBLE;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }
}
