package io.dcloud.api.custom.type.interstitial;

import android.app.Activity;

import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

/**
 * Stand-in for the DCloud uni-ad runtime's interstitial loader base (no registry serves the
 * runtime): the runtime shows a loaded interstitial over an activity.
 */
public abstract class UniAdCustomInterstitialLoader extends UniAdCustomBaseLoader {
    public abstract void show(Activity activity);

    public abstract boolean isReady();

    public abstract void destroy();
}
