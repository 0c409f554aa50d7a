package com.evdalio.ble;

public class BindAddressTask implements Runnable {
    public final DeviceBindCallback uplock;

    public BindAddressTask(DeviceBindCallback uplock) {
        this.uplock = uplock;
    }

    @Override
    public void run() {
        uplock.uplock.activity.connectByAddress(uplock.deviceItem.bluetoothDevice.getAddress());
    }
}
