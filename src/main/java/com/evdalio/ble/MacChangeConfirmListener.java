/*
 * Confirm handler of the change-MAC dialog. On confirm it dismisses the dialog and runs
 * MacChangeTask on a new thread, which keeps MacApi.updateUserMac off the main thread; cancel does
 * nothing.
 */
package com.evdalio.ble;

import android.app.Dialog;

import callback.Callback;
import ui.ConfirmDialog;

public class MacChangeConfirmListener implements ConfirmDialog.ConfirmDialogListener {
    public final MacBindHost activity;
    public final String mac;
    public final Callback callback;

    public MacChangeConfirmListener(MacBindHost activity, String mac, Callback callback) {
        this.activity = activity;
        this.mac = mac;
        this.callback = callback;
    }

    @Override
    public void onClick(Dialog dialog, boolean confirm) {
        if (confirm) {
            dialog.dismiss();
            new Thread(new MacChangeTask(this)).start();
        }
    }
}
