package io.dcloud.api.custom.type.feed;

import android.view.View;

/**
 * Stand-in for the DCloud uni-ad runtime's native ad base (no registry serves the runtime): the
 * runtime asks for the ad's view and to render it; the ad reports render, show, click, close and
 * show errors through the events of the loader that delivered it.
 */
public abstract class UniAdCustomNativeAd {
    private UniAdCustomNativeAdLoader loader;

    void setLoader(UniAdCustomNativeAdLoader loader) {
        this.loader = loader;
    }

    private void report(String event) {
        if (loader != null) loader.reportAd(event);
    }

    public abstract View getNativeAd();

    public abstract void render();

    public abstract void destroy();

    public void onRenderSuccess() {
        report("renderSuccess");
    }

    public void onAdShow() {
        report("show");
    }

    public void onAdClicked() {
        report("click");
    }

    public void onAdClosed(String reason) {
        report(("close " + reason).trim());
    }

    public void onShowError(int code, String message) {
        report("showError " + code + " " + message);
    }
}
