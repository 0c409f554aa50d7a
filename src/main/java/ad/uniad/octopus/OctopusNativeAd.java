/*
 * Wraps one loaded native feed ad with the slot width it was requested for, so the base class can
 * render, track and release it. Built by OctopusNativeAdLoader from the shared SDK object and the
 * response. render() applies the width and attaches the event listener, and its events are
 * forwarded to base-class hooks. Once destroy() nulls ad, getNativeAd() returns null while
 * response stays set.
 */
package ad.uniad.octopus;

import android.util.Log;
import android.view.View;

import com.octopus.ad.NativeAdResponse;
import com.octopus.ad.s_2;

import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;

import listener.NativeAdEventListener;
import util.AdViewUtils;

public class OctopusNativeAd extends UniAdCustomNativeAd {

    /**
     * Uses OctopusNativeAdLoader's simple name, so wrapper and loader log under one tag.
     */
    public final String tag = OctopusNativeAdLoader.class.getSimpleName();
    public final NativeAdResponse response;
    /**
     * Copied from the slot at load time and passed to the response in render() before the listener
     * is set.
     */
    public final int width;
    public s_2 ad;

    public OctopusNativeAd(s_2 ad, NativeAdResponse response, int slotWidth) {
        this.ad = ad;
        this.response = response;
        width = slotWidth;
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
        // Keyed on ad rather than response, so the view stops being returned after destroy().
        if (ad == null) return null;
        return response.S();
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

    @Override
    public void render() {
        if (response != null) {
            response.N(width);// 设置渲染宽度
            // 设置交互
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
                    // The response's view is passed to AdViewUtils first, then the base class gets
                    // an empty close reason.
                    AdViewUtils.handleAdClose(response.S());
                    onAdClosed("");
                }

                @Override
                public void onAdRenderFailed(int errorCode) {
                    Log.i(tag, "onAdRenderFailed");
                    onRenderFail(errorCode, String.valueOf(errorCode));
                }
            });
            // Reported right after setup without waiting for exposure; onAdRenderFailed may still
            // fire afterwards.
            onRenderSuccess();
        } else {
            onRenderFail(80101, "广告数据为空");
        }
    }
}
