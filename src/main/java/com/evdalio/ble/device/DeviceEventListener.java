/*
 * Callback through which a chosen DeviceItem is reported, or null from DeviceListAdapter.onAction.
 */
package com.evdalio.ble.device;

public interface DeviceEventListener {
    void onDeviceSelected(DeviceItem device);
}
