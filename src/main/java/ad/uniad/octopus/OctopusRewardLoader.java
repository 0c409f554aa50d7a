/*
 * Loads and shows a rewarded video ad for a slot and maps its callbacks to the base-class hooks,
 * including play end and reward. load() rejects an empty slot id with code 80000; otherwise it
 * builds the SDK object, passes the URI-encoded user id and extra when present, then calls m(true)
 * and c(). Readiness is ad non-null and ad.l() true, and show() only calls ad.d() when that holds.
 * destroy() nulls ad, after which readiness is false and bid calls do nothing.
 */
package ad.uniad.octopus;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.octopus.ad.x_2;
import com.octopus.ad.y_2;
import com.octopus.ad.z_2;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.reward.UniAdCustomRewardLoader;

public class OctopusRewardLoader extends UniAdCustomRewardLoader {

    public final String tag = getClass().getSimpleName();
    public y_2 ad;

    @Override
    public void destroy() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }

    @Override
    public boolean isReady() {
        return ad != null && ad.l();
    }

    @Override
    public void load(Activity activity, UniAdSlot slot) {
        if (TextUtils.isEmpty(slot.getSlotId())) {
            this.onLoadFail(80000, "SlotId is empty!");
            return;
        }
        ad = new y_2(activity, slot.getSlotId(), new z_2() {
            @Override
            public void onRewardVideoAdClicked() {
                Log.i(tag, "onAdRewardVideoAdClicked");
                onAdClicked();
            }

            @Override
            public void onRewardVideoAdClosed() {
                Log.i(tag, "onAdRewardVideoAdClosed");
                onAdClosed();
            }

            @Override
            public void onRewardVideoAdComplete() {
                Log.i(tag, "onAdRewardVideoAdComplete");
                // Completion maps to onAdPlayEnd, separate from onReward, so play end and reward
                // are reported on their own callbacks.
                onAdPlayEnd();
            }

            @Override
            public void onRewardVideoAdFailedToLoad(int errorCode) {
                Log.i(tag, "onAdRewardVideoAdFailedToLoad:" + errorCode);
                onLoadFail(errorCode, String.valueOf(errorCode));
            }

            @Override
            public void onRewardVideoAdLoaded() {
                Log.i(tag, "onAdRewardVideoAdLoaded");
                if (getBidType() == 1) {// 竞价返回价格回调
                    // Price for bid type 1 comes from ad.a() and is set before onLoadSuccess.
                    setBidPrice(ad.a());
                }
                onLoadSuccess();
            }

            @Override
            public void onRewardVideoAdShown() {
                Log.i(tag, "onAdRewardVideoAdShown");
                onAdShow();
            }

            @Override
            public void onRewardVideoCached(boolean b) {
                // Cache state is logged only.
                Log.i(tag, "onAdRewardVideoCached");
            }

            @Override
            public void onRewarded(x_2 user) {
                // The user's a() value and type are only logged; onReward receives neither.
                Log.i(tag, "onAdRewarded:" + user.a() + "==" + user.getType());
                onReward();
            }
        });
        // User id and extra are URI-encoded and passed only when non-empty, so null or empty
        // values leave q() and o() uncalled.
        if (!TextUtils.isEmpty(slot.getUserId())) {
            ad.q(Uri.encode(slot.getUserId()));
        }
        if (!TextUtils.isEmpty(slot.getExtra())) {
            ad.o(Uri.encode(slot.getExtra()));
        }
        // These run after the optional setters, so the user id and extra are already passed when
        // m(true) and c() are called.
        ad.m(true);
        ad.c();
    }

    @Override
    public void show(Activity activity) {
        // Same test as isReady(); otherwise the call is silently ignored.
        if (ad != null && ad.l()) {
            ad.d(activity);
        }
    }

    /**
     * A lost bid passes winBidPrice with fixed strings; a won bid passes loseBidPrice.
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
