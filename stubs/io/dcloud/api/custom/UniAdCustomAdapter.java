package io.dcloud.api.custom;

import android.content.Context;

import io.dcloud.api.custom.base.UniAdEvents;
import io.dcloud.api.custom.base.UniAdPrivacyConfig;
import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

import org.json.JSONObject;

/**
 * Stand-in for the DCloud uni-ad runtime's custom adapter base (no registry serves the runtime).
 * The runtime creates the adapter by its class name, calls init with the ad network's settings and
 * asks it for one loader per ad type; the adapter answers init through onInitSuccess/onInitFail,
 * which reach whatever plays the runtime's part through setEvents.
 */
public abstract class UniAdCustomAdapter {
    private UniAdEvents events;

    public void setEvents(UniAdEvents events) {
        this.events = events;
    }

    public abstract String getSDKVersion();

    public abstract int getAdapterVersion();

    public abstract void init(Context context, JSONObject params);

    public abstract UniAdCustomBaseLoader getAdsByType(int adType);

    public abstract void setPersonalAd(boolean personalAd);

    public abstract void setPrivacyConfig(UniAdPrivacyConfig privacyConfig);

    public void onInitSuccess() {
        if (events != null) events.onEvent("initSuccess");
    }

    public void onInitFail(int code, String message) {
        if (events != null) events.onEvent("initFail " + code + " " + message);
    }
}
