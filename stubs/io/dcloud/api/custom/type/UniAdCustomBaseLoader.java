package io.dcloud.api.custom.type;

import android.app.Activity;

import io.dcloud.api.custom.base.UniAdEvents;
import io.dcloud.api.custom.base.UniAdSlot;

/**
 * Stand-in for the DCloud uni-ad runtime's custom loader base (no registry serves the runtime).
 * The runtime sets the bid type and calls load; the loader reports the load and the ad's life
 * (show, click, skip, close, play error) through these callbacks, which reach whatever plays the
 * runtime's part through setEvents.
 */
public abstract class UniAdCustomBaseLoader {
    private UniAdEvents events;
    private int bidType;

    public void setEvents(UniAdEvents events) {
        this.events = events;
    }

    protected void report(String event) {
        if (events != null) events.onEvent(event);
    }

    /** 1 when the runtime runs this slot as a bid, else 0. */
    public void setBidType(int bidType) {
        this.bidType = bidType;
    }

    public int getBidType() {
        return bidType;
    }

    public void setBidPrice(int price) {
        report("bidPrice " + price);
    }

    public abstract void load(Activity activity, UniAdSlot slot);

    public void onLoadSuccess() {
        report("loaded");
    }

    public void onLoadFail(int code, String message) {
        report("loadFail " + code + " " + message);
    }

    public void onAdShow() {
        report("show");
    }

    public void onAdClicked() {
        report("click");
    }

    public void onAdSkip() {
        report("skip");
    }

    public void onAdClosed() {
        report("close");
    }

    public void onAdPlayError(int code, String message) {
        report("playError " + code + " " + message);
    }
}
