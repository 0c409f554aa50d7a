package io.dcloud.api.custom.type.feed;

import java.util.Collections;
import java.util.List;

import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

/**
 * Stand-in for the DCloud uni-ad runtime's native (feed) ad loader base (no registry serves the
 * runtime): a load hands the runtime a list of native ads, which report their own life through the
 * same events as this loader.
 */
public abstract class UniAdCustomNativeAdLoader extends UniAdCustomBaseLoader {
    private List<UniAdCustomNativeAd> ads = Collections.emptyList();

    public void onLoadSuccess(List<UniAdCustomNativeAd> ads) {
        this.ads = ads;
        for (UniAdCustomNativeAd ad : ads) {
            ad.setLoader(this);
        }
        report("loaded " + ads.size());
    }

    void reportAd(String event) {
        report(event);
    }

    /** The native ads of the last successful load, for the runtime to render and show. */
    public List<UniAdCustomNativeAd> getAds() {
        return ads;
    }
}
