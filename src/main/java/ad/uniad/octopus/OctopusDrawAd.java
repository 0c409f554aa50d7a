/*
 * Wraps one loaded draw-style ad and its response so the base class can render it, receive
 * exposure, click, close and render-failure events, settle bids and release it.
 * OctopusDrawAdLoader builds it from the SDK object and the response it received. render() must
 * run before any event can arrive, because that is where the listener is attached to the response.
 * After destroy() nulls ad, getNativeAd() returns null even though response is still held.
 */
package ad.uniad.octopus;

import android.util.Log;
import android.view.View;

import com.octopus.ad.NativeAdResponse;
import com.octopus.ad.i_2;

import io.dcloud.api.custom.type.draw.UniAdCustomDrawAd;

import listener.NativeAdEventListener;
import util.AdViewUtils;

public class OctopusDrawAd extends UniAdCustomDrawAd {
    /**
     * Takes the native loader's simple name, so this class logs under the same tag as
     * OctopusNativeAdLoader.
     */
    public final String tag = OctopusNativeAdLoader.class.getSimpleName();

    public final NativeAdResponse response;
    public i_2 ad;

    public OctopusDrawAd(i_2 ad, NativeAdResponse response) {
        this.ad = ad;
        this.response = response;
    }

    @Override
    public void destroy() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }

    @Override
    public View getNativeAd() {
        // The check is on ad, not response, so the view is only handed out until destroy() runs.
        if (ad == null) return null;
        return response.S();
    }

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

    @Override
    public void render() {
        if (response != null) {
            response.B(new NativeAdEventListener() {
                @Override
                public void onADExposed() {
                    Log.i(tag, "onADExposed");
                    onAdShow();
                }

                @Override
                public void onAdClick() {
                    Log.i(tag, "onAdClick");
                    onAdClicked();
                }

                @Override
                public void onAdClose() {
                    Log.i(tag, "onAdClose");
                    // The response's view goes through AdViewUtils before the base class is told,
                    // with an empty reason string.
                    AdViewUtils.handleAdClose(response.S());
                    onAdClosed("");
                }

                @Override
                public void onAdRenderFailed(int errorCode) {
                    Log.i(tag, "onAdRenderFailed");
                    onRenderFail(errorCode, String.valueOf(errorCode));
                }
            });
            // Success is reported as soon as the listener is attached; a later onAdRenderFailed
            // can still report a failure for the same ad.
            onRenderSuccess();
        } else {
            onRenderFail(80101, "广告数据为空");
        }
    }
}
