/*
 * Handles a device picked from the list. If its trimmed address differs from the trimmed bound
 * MAC, the host shows the change-MAC dialog with a DeviceBindCallback that connects after the
 * change; otherwise it connects at once.
 */
package com.evdalio.ble;

import com.evdalio.ble.device.DeviceEventListener;
import com.evdalio.ble.device.DeviceItem;

public class DeviceSelectListener implements DeviceEventListener {
    public final MacBindHost activity;

    public DeviceSelectListener(MacBindHost activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceSelected(DeviceItem device) {
        if (!activity.getBoundMac().trim().equals(device.bluetoothDevice.getAddress().trim())) {
            DeviceBindCallback callback = new DeviceBindCallback(this, device);
            activity.showChangeMacDialog(device.bluetoothDevice.getAddress().trim(), callback);
        } else {
            activity.connectByAddress(device.bluetoothDevice.getAddress());
        }
    }
}
