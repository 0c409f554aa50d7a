package com.evdalio.ble;

import app.ble.support.MacApi;
import app.ble.support.ToastUtils;

public class MacChangeTask implements Runnable {
    public final MacChangeConfirmListener uplock;

    public MacChangeTask(MacChangeConfirmListener uplock) {
        this.uplock = uplock;
    }

    public MacChangeTask(MacChangeDialogListener listener) {
        this(new MacChangeConfirmListener(listener.activity, listener.mac, listener.callback));
    }

    @Override
    public void run() {
        String err = MacApi.updateUserMac(uplock.activity.getLimitMac(), uplock.mac);
        if ("success".equals(err)) {
            ToastUtils.showToast(uplock.activity.getContext(), "修改mac成功");
            uplock.activity.setBoundMac(uplock.mac);
            uplock.callback.callback(null);
        } else if (err == null) {
            ToastUtils.showToast(uplock.activity.getContext(), "修改mac错误，请稍后重试");
        } else {
            ToastUtils.showToast(uplock.activity.getContext(), err);
        }
    }
}
