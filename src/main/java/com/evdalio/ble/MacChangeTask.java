/*
 * Asks MacApi.updateUserMac to change the limit MAC's binding to the chosen MAC, on a worker
 * thread. Only the reply "success" stores the new bound MAC and fires the callback, which
 * reconnects. A null reply shows a retry toast, and any other reply is shown as the toast text.
 */
package com.evdalio.ble;

import app.ble.support.MacApi;
import app.ble.support.ToastUtils;

public class MacChangeTask implements Runnable {
    public final MacChangeConfirmListener listener;

    public MacChangeTask(MacChangeConfirmListener listener) {
        this.listener = listener;
    }

    public MacChangeTask(MacChangeDialogListener listener) {
        this(new MacChangeConfirmListener(listener.activity, listener.mac, listener.callback));
    }

    @Override
    public void run() {
        String reply = MacApi.updateUserMac(listener.activity.getLimitMac(), listener.mac);
        if ("success".equals(reply)) {
            ToastUtils.showToast(listener.activity.getContext(), "修改mac成功");
            listener.activity.setBoundMac(listener.mac);
            listener.callback.callback(null);
        } else if (reply == null) {
            ToastUtils.showToast(listener.activity.getContext(), "修改mac错误，请稍后重试");
        } else {
            ToastUtils.showToast(listener.activity.getContext(), reply);
        }
    }
}
