package com.evdalio.ble;

import android.os.Handler;

import com.evdalio.ble.device.DeviceItem;

import callback.Callback;

public class DeviceBindCallback implements Callback {
    public final DeviceSelectListener uplock;
    public final DeviceItem deviceItem;

    public DeviceBindCallback(DeviceSelectListener uplock, DeviceItem deviceItem) {
        this.uplock = uplock;
        this.deviceItem = deviceItem;
    }

    @Override
    public void callback(Object obj) {
        new Handler(uplock.activity.getContext().getMainLooper())
                .post(new BindAddressTask(this));
    }
}
