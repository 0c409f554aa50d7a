/*
 * When the user confirms, dismisses the dialog and runs a MacChangeTask on a new thread, passing
 * this listener with its host, MAC and callback; cancelling does nothing.
 */
package com.evdalio.ble;

import android.app.Dialog;

import callback.Callback;
import ui.ConfirmDialog;

public class MacChangeDialogListener implements ConfirmDialog.ConfirmDialogListener {

    public final MacBindHost activity;
    public final String mac;
    public final Callback callback;

    public MacChangeDialogListener(MacBindHost activity, String mac, Callback callback) {
        this.activity = activity;
        this.mac = mac;
        this.callback = callback;
    }

    @Override
    public void onClick(Dialog d, boolean confirm) {
        if (confirm) {
            d.dismiss();
            new Thread(new MacChangeTask(this)).start();
        }
    }
}
