package com.evdalio.ble;

import android.content.Context;

import callback.Callback;

/**
 * A screen that connects only to the band whose MAC the server has bound to its user (limitMac),
 * and lets the user rebind it: BLEActivityMi7 and BLEActivityMi7Man. The device-list and
 * MAC-change listeners reach the screen through it.
 */
public interface MacBindHost {
    String getLimitMac();

    String getBoundMac();

    void setBoundMac(String mac);

    Context getContext();

    boolean connectByAddress(String address);

    void showChangeMacDialog(String mac, Callback callback);
}
