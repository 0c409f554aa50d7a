/*
 * Loads and shows a splash ad for a slot and forwards its events to the base-class hooks. load()
 * rejects an empty slot id with code 80000; otherwise it stores a new SDK object with a callback
 * and calls u(true) on it, with no further call in load(). Readiness is ad non-null and ad.t()
 * true. show() also needs a non-null container, which is passed to ad.B(). destroy() nulls ad,
 * making readiness false and bid calls no-ops.
 */
package ad.uniad.octopus;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.octopus.ad.a0_2;
import com.octopus.ad.b0_2;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.splash.UniAdCustomSplashLoader;

public class OctopusSplashLoader extends UniAdCustomSplashLoader {

    public final String tag = getClass().getSimpleName();
    public a0_2 ad;

    @Override
    public void destroy() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }

    @Override
    public boolean isReady() {
        return ad != null && ad.t();
    }

    @Override
    public void load(Activity activity, UniAdSlot slot) {
        if (TextUtils.isEmpty(slot.getSlotId())) {
            this.onLoadFail(80000, "SlotId is empty!");
            return;
        }
        (ad = new a0_2(activity, slot.getSlotId(), new b0_2() {
            @Override
            public void onAdCacheLoaded(boolean b) {
                // The cache flag is only logged.
                Log.i(tag, "onAdCacheLoaded");
            }

            @Override
            public void onAdClicked() {
                Log.i(tag, "onAdClick");
                // Qualified with the outer class so the call reaches the base-class hook instead
                // of recursing into this listener's own onAdClicked.
                OctopusSplashLoader.this.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                Log.i(tag, "onAdClosed");
                OctopusSplashLoader.this.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(tag, "onAdFailedToLoad:" + errorCode);
                onLoadFail(errorCode, String.valueOf(errorCode));
            }

            @Override
            public void onAdLoaded() {
                Log.i(tag, "onAdLoaded");
                if (getBidType() == 1) {
                    // For bid type 1 the price from ad.m() is set before onLoadSuccess, so the
                    // base class receives both together.
                    setBidPrice(ad.m());
                }
                onLoadSuccess();
            }

            @Override
            public void onAdShown() {
                Log.i(tag, "onAdShown");
                onAdShow();
            }

            // Countdown ticks are ignored; the base class gets no tick events.
            @Override
            public void onAdTick(long l) {
            }
        })).u(true);
    }

    @Override
    public void show(ViewGroup viewGroup) {
        // Both checks must pass; a null container or an ad that is not ready leaves the call with
        // no effect and no error.
        if (ad != null && ad.t()) {
            if (viewGroup != null) {
                ad.B(viewGroup);
            }
        }
    }

    /**
     * A lost bid forwards winBidPrice with fixed strings; a won bid forwards loseBidPrice.
     */
    @Override
    public void onBidFail(int winBidPrice, int loseBidPrice) {
        if (ad != null) {
            ad.g(winBidPrice, "1002", "OTHER");
        }
    }

    @Override
    public void onBidSuccess(int winBidPrice, int loseBidPrice) {
        if (ad != null) {
            ad.e(loseBidPrice);
        }
    }
}
