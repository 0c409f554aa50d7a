/*
 * Loads one draw ad for a slot and hands it to the base class as a one-element list of
 * OctopusDrawAd. An empty or null slot id fails at once with code 80000 and creates no SDK object.
 * Otherwise a new SDK object is stored in ad, q(true) and p() are called on it, and the result
 * comes back through the callback as a failure code or a response.
 */
package ad.uniad.octopus;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.octopus.ad.NativeAdResponse;
import com.octopus.ad.i_2;
import com.octopus.ad.j_2;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.draw.UniAdCustomDrawAdLoader;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;

import java.util.ArrayList;
import java.util.List;

public class OctopusDrawAdLoader extends UniAdCustomDrawAdLoader {

    public final String tag = getClass().getSimpleName();
    /**
     * Each OctopusDrawAd made here holds this same object, so a wrapper's destroy() calls destroy
     * on it.
     */
    public i_2 ad;

    @Override
    public void load(Activity activity, UniAdSlot slot) {
        if (TextUtils.isEmpty(slot.getSlotId())) {
            this.onLoadFail(80000, "SlotId is empty!");
            return;
        }
        (ad = new i_2(activity, slot.getSlotId(), new j_2() {
            @Override
            public void onAdFailed(int errorCode) {
                Log.i(tag, "onAdFailed:" + errorCode);
                onLoadFail(errorCode, String.valueOf(errorCode));
            }

            @Override
            public void onAdLoaded(NativeAdResponse nativeAdResponse) {
                Log.i(tag, "onAdLoaded");
                List<UniAdCustomNativeAd> list = new ArrayList<>();
                OctopusDrawAd nativeAd = new OctopusDrawAd(ad, nativeAdResponse);
                // For bid type 1 the price from ad.k() is set on the wrapper before onLoadSuccess,
                // so it is already there when the base class receives the list.
                if (getBidType() == 1) {
                    nativeAd.setBidPrice(ad.k());
                }
                list.add(nativeAd);
                onLoadSuccess(list);
            }
        })).q(true);
        ad.p();
    }
}
