/*
 * Callbacks through which an ad reports its lifecycle: readiness, loading, showing, playback,
 * clicks, closing, extra data, messages and load failures, which arrive as an int code.
 */
package com.dalrilor.fusion;

import java.util.Map;

public interface AdLifecycleListener {

    void onAdReady();

    void onAdExtras(Map bundle);

    void onAdMessage(String msg);

    void onAdPlayed();

    void onAdCompleted();

    void onAdClicked();

    void onAdClosed();

    void onAdFailedToLoad(int errorInfo);

    void onAdLoaded();

    void onAdShown();
}
