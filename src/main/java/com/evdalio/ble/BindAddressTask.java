/*
 * Runs on the main thread after a MAC change succeeds, and connects the host activity to the
 * chosen device's address.
 */
package com.evdalio.ble;

public class BindAddressTask implements Runnable {
    public final DeviceBindCallback callback;

    public BindAddressTask(DeviceBindCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.listener.activity.connectByAddress(callback.deviceItem.bluetoothDevice.getAddress());
    }
}
