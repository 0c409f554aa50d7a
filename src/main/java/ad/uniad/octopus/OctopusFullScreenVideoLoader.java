/*
 * Loads and shows a full-screen video ad for a slot and forwards the SDK callbacks to the
 * base-class hooks. load() rejects an empty slot id with code 80000; otherwise it stores a new SDK
 * object, calls v(true) and t() on it, and the callback reports load success or failure, shows,
 * clicks and closes. isReady() and show() both need ad non-null and ad.s() true, so show() does
 * nothing when that fails. After destroy() nulls ad, isReady() is false and bid calls are ignored.
 */
package ad.uniad.octopus;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.octopus.ad.k_2;
import com.octopus.ad.l_2;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.full.UniAdCustomFullScreenVideoLoader;

public class OctopusFullScreenVideoLoader extends UniAdCustomFullScreenVideoLoader {

    public final String tag = getClass().getSimpleName();
    public k_2 ad;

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
        (ad = new k_2(activity, slot.getSlotId(), new l_2() {
            @Override
            public void onAdCacheLoaded(boolean b) {
                // The cache flag is only logged and never reaches the base class.
                Log.i(tag, "onAdCacheLoaded");
            }

            @Override
            public void onAdClicked() {
                Log.i(tag, "onAdClicked");
                // Qualified with the outer class because the listener has a method of the same
                // name; an unqualified call would recurse into this listener.
                OctopusFullScreenVideoLoader.this.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                Log.i(tag, "onAdClosed");
                OctopusFullScreenVideoLoader.this.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i(tag, "onAdFailedToLoad" + errorCode);
                onLoadFail(errorCode, String.valueOf(errorCode));
            }

            @Override
            public void onAdLoaded() {
                Log.i(tag, "onAdLoaded");
                // For bid type 1 the price from ad.l() is set before onLoadSuccess, so the base
                // class has it with the success.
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
        // Same condition as isReady(); a call before load finishes or after destroy() is ignored
        // with no error.
        if (ad != null && ad.s()) {
            ad.z(activity);
        }
    }

    /**
     * Only winBidPrice is passed on a lost bid, with fixed strings; a won bid passes loseBidPrice.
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
