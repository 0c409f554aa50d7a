/*
 * Callback given to the change-MAC dialog. When MacChangeTask reports success from its worker
 * thread, it posts a BindAddressTask to the main looper to connect.
 */
package com.evdalio.ble;

import android.os.Handler;

import com.evdalio.ble.device.DeviceItem;

import callback.Callback;

public class DeviceBindCallback implements Callback {
    public final DeviceSelectListener listener;
    public final DeviceItem deviceItem;

    public DeviceBindCallback(DeviceSelectListener listener, DeviceItem deviceItem) {
        this.listener = listener;
        this.deviceItem = deviceItem;
    }

    @Override
    public void callback(Object obj) {
        new Handler(listener.activity.getContext().getMainLooper())
                .post(new BindAddressTask(this));
    }
}
