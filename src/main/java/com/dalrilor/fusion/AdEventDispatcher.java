/*
 * Routes ad events to one AdEvent listener: close, complain-confirm and click events get their own
 * callback, and each AdEventType event is then passed to trackEvent.
 */
package com.dalrilor.fusion;

import android.view.View;

public class AdEventDispatcher implements AdEventListener3 {
    public AdEvent listener;


    public void setListener(AdEvent listener) {
        this.listener = listener;
        // The listener must be non-null, because it is told about this dispatcher at once; onEvent
        // also comes through here.
        listener.attachDispatcher(this);
    }

    public void dispatchEvent(AdEventKey event, View adView, Integer extra) {
        if (listener != null) {
            if (event instanceof AdEvent.AdEventType) {
                if (AdEvent.AdEventType.AD_CLOSE == event) {
                    listener.onAdClose(event);
                }
                if (AdEvent.AdEventType.COMPLAIN_CONFIRM == event) {
                    listener.onComplainConfirm(event);
                }
                if (AdEvent.AdEventType.AD_CLICK == event) {
                    listener.onAdClick(event, adView);
                }
                // Runs for every AdEventType after any specific callback; other event kinds, and
                // calls made with no listener, are ignored.
                listener.trackEvent((AdEvent.AdEventType) event);
            }
        }
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onEvent(AdEventData event) {
        // The incoming event must be an AdEvent, or the cast throws ClassCastException.
        setListener((AdEvent) event);
    }
}
