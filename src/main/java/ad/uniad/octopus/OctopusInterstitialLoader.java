/*
 * Loads and shows an interstitial ad for a slot, following the same steps as the full-screen
 * loader but with its own SDK types. An empty slot id reports code 80000 and stops; otherwise a
 * new SDK object is stored, v(true) and t() are called, and its callback maps load, show, click
 * and close events to the base-class hooks. Readiness is ad non-null and ad.s() true, and show()
 * checks it again before calling ad.A(). destroy() drops the object, which turns readiness false
 * and silences the bid methods.
 */
package ad.uniad.octopus;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.octopus.ad.o;
import com.octopus.ad.p_2;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.interstitial.UniAdCustomInterstitialLoader;

public class OctopusInterstitialLoader extends UniAdCustomInterstitialLoader {

    public final String tag = getClass().getSimpleName();
    public o ad;

    @Override
    public void destroy() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }

    @Override
    public boolean isReady() {
        return ad != null && ad.s();
    }

    @Override
    public void load(Activity activity, UniAdSlot slot) {
        if (TextUtils.isEmpty(slot.getSlotId())) {
            this.onLoadFail(80000, "SlotId is empty!");
            return;
        }
        (ad = new o(activity, slot.getSlotId(), new p_2() {
            @Override
            public void onAdCacheLoaded(boolean b) {
                // Logged only; the cache flag is not passed on.
                Log.i(tag, "onAdCacheLoaded");
            }

            @Override
            public void onAdClicked() {
                Log.i(tag, "onAdClicked");
                // The outer-class prefix avoids calling the listener's own onAdClicked, which
                // would recurse.
                OctopusInterstitialLoader.this.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                Log.i(tag, "onAdClosed");
                OctopusInterstitialLoader.this.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(tag, "onAdFailedToLoad" + errorCode);
                onLoadFail(errorCode, String.valueOf(errorCode));
            }

            @Override
            public void onAdLoaded() {
                Log.i(tag, "onAdLoaded");
                // With bid type 1 the price comes from ad.l() and is set before success is
                // reported.
                if (getBidType() == 1) {
                    setBidPrice(ad.l());
                }
                onLoadSuccess();
            }

            @Override
            public void onAdShown() {
                Log.i(tag, "onAdShown");
                onAdShow();
            }
        })).v(true);
        ad.t();
    }

    @Override
    public void show(Activity activity) {
        // Nothing happens when not ready, so a caller gets no callback in that case.
        if (ad != null && ad.s()) {
            ad.A(activity);
        }
    }

    /**
     * A lost bid passes winBidPrice and fixed strings; a won bid passes loseBidPrice only.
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
