/*
 * Listener for load success with a NativeAd, failure codes, shows and clicks.
 */
package ad.sdk;

import com.dalrilor.fusion.qa_2;

public interface NativeAdCallback extends qa_2 {


    void onAdLoaded(NativeAd nativeAd);

    void onAdFailed(int code);

    void onAdShown();

    void onAdClick();


}
