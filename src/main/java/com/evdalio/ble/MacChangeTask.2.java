package com.evdalio.ble;

import app.ble.support.MacApi;
import app.ble.support.ToastUtils;

/**
 * Sends the new MAC for the activity's limit MAC from a background thread and reports the outcome
 * by toast.
 */
public class MacChangeTask implements Runnable {
    public final MacChangeDialogListener listener;
    public MacChangeTask(MacChangeDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        String message = MacApi.updateUserMac(BLEActivityMi8BleNew.getLimitMac(this.listener.activity), this.listener.mac);
        // Only the exact reply "success" stores the MAC and fires the callback with null. A null
        // reply gets a generic retry toast, and any other text is shown as is.
        if ("success".equals(message)) {
            ToastUtils.showToast(BLEActivityMi8BleNew.getContextOf(this.listener.activity), "修改mac成功");
            BLEActivityMi8BleNew.setBoundMac(this.listener.activity, this.listener.mac);
            this.listener.callback.callback(null);
        } else if (message == null) {
            ToastUtils.showToast(BLEActivityMi8BleNew.getContextOf(this.listener.activity), "修改mac错误，请稍后重试");
        } else {
            ToastUtils.showToast(BLEActivityMi8BleNew.getContextOf(this.listener.activity), message);
        }
    }
}
