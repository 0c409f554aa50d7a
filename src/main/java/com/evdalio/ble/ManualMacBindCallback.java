/*
 * Runs on MacChangeTask's worker thread after a successful rebind; it posts ManualMacBindRunnable
 * to the main looper so that the typed MAC is connected there.
 */
package com.evdalio.ble;

import android.os.Handler;

import callback.Callback;

public class ManualMacBindCallback implements Callback {
    public final ManualMacDialogListener dialogListener;
    public final String mac;

    public ManualMacBindCallback(ManualMacDialogListener dialogListener, String mac) {
        this.dialogListener = dialogListener;
        this.mac = mac;
    }

    @Override
    public void callback(Object data) {
        new Handler(this.dialogListener.listener.activity.getContext().getMainLooper()).post(new ManualMacBindRunnable(this));
    }
}
