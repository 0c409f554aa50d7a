package com.evdalio.ble;

import com.evdalio.ble.device.DeviceEventListener;
import com.evdalio.ble.device.DeviceItem;

public class DeviceSelectListener implements DeviceEventListener {
    public final BLEActivityMi7Man activity;

    public DeviceSelectListener(BLEActivityMi7Man activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceSelected(DeviceItem device) {
        if (!activity.boundMac.trim().equals(device.bluetoothDevice.getAddress().trim())) {
            DeviceBindCallback uplock = new DeviceBindCallback(this, device);
            activity.showChangeMacDialog(device.bluetoothDevice.getAddress().trim(), uplock);
        } else {
            activity.connectByAddress(device.bluetoothDevice.getAddress());
        }
    }
}
