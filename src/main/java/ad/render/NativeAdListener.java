package ad.render;

import com.dalrilor.fusion.AdCallbackBase;

/**
 * onAdReady hands over the loaded ad, while onAdFailed gives only an int code.
 */
public interface NativeAdListener extends AdCallbackBase
{

    /**
     * call when ad load success.
     *
     * @param ad 广告数据
     */
    void onAdReady(NativeAd ad);

    /**
     * call when ad load fail
     *
     * @param code error code
     */
    void onAdFailed(int code);
}
