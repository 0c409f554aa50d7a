/*
 * Validates the typed MAC. Empty, malformed or unresolvable input shows a toast and keeps the
 * dialog open, because the dialog is dismissed only after all checks pass. A MAC equal to boundMac
 * connects directly; any other goes through confirmMacChange, and ManualMacBindCallback connects
 * after a successful rebind.
 */
package com.evdalio.ble;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;

import app.ble.support.ToastUtils;
import ui.ConfirmDialog;

public class ManualMacDialogListener implements ConfirmDialog.ConfirmDialogListener {
    public final ManualMacClickListener listener;

    public ManualMacDialogListener(ManualMacClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(Dialog dialog, boolean isPositiveClick) {
        if (isPositiveClick) {
            String mac = ((ConfirmDialog) dialog).getInputText();
            if (mac == null || "".equals(mac)) {
                ToastUtils.show(this.listener.activity.getContext(), "请输入MAC地址");
            } else if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
                ToastUtils.show(this.listener.activity.getContext(), "MAC地址不正确");
            } else if (this.listener.activity.bluetoothAdapter.getRemoteDevice(mac) == null) {
                ToastUtils.show(this.listener.activity.getContext(), "找不到该设备");
            } else {
                dialog.dismiss();
                if (!this.listener.activity.boundMac.trim().equals(mac.trim())) {
                    this.listener.activity.showChangeMacDialog(mac.trim(), new ManualMacBindCallback(this, mac));
                } else {
                    this.listener.activity.connectByAddress(mac.trim());
                }
            }
        }
    }
}
