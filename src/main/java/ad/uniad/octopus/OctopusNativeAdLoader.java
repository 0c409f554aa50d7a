/*
 * Loads one native feed ad for a slot and delivers it to the base class as a one-element list of
 * OctopusNativeAd. An empty slot id fails at once with code 80000. Otherwise a new SDK object is
 * stored in ad, q(true) and p() are called, and the callback reports either the failure code or a
 * response, which is wrapped together with the slot width.
 */
package ad.uniad.octopus;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.octopus.ad.NativeAdResponse;
import com.octopus.ad.s_2;
import com.octopus.ad.t_2;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAdLoader;

import java.util.ArrayList;
import java.util.List;

public class OctopusNativeAdLoader extends UniAdCustomNativeAdLoader {
    public final String tag = getClass().getSimpleName();

    /**
     * Shared with each wrapper built from it, so destroying a wrapper calls destroy on this same
     * object.
     */
    public s_2 ad;

    @Override
    public void load(Activity activity, UniAdSlot slot) {
        if (TextUtils.isEmpty(slot.getSlotId())) {
            this.onLoadFail(80000, "SlotId is empty!");
            return;
        }
        (ad = new s_2(activity, slot.getSlotId(), new t_2() {
            @Override
            public void onAdFailed(int errorCode) {
                Log.i(tag, "onAdFailed:" + errorCode);
                onLoadFail(errorCode, String.valueOf(errorCode));
            }

            @Override
            public void onAdLoaded(NativeAdResponse nativeAdResponse) {
                Log.i(tag, "onAdLoaded");
                List<UniAdCustomNativeAd> list = new ArrayList<>();
                // The width is read from the slot passed to this load call when the response
                // arrives.
                OctopusNativeAd nativeAd = new OctopusNativeAd(ad, nativeAdResponse, slot.getWidth());
                if (getBidType() == 1) {
                    // Bid type 1 sets the price from ad.k() on the wrapper before onLoadSuccess,
                    // so the list carries it.
                    nativeAd.setBidPrice(ad.k());
                }
                list.add(nativeAd);
                onLoadSuccess(list);
            }
        })).q(true);
        ad.p();
    }

}
