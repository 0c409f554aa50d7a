/*
 * Pairs a scanned Bluetooth device with the profile that findProfile matched for it.
 */
package com.evdalio.ble.device;

import android.bluetooth.BluetoothDevice;

public class DeviceItem {
    public DeviceConnection profile;
    public BluetoothDevice bluetoothDevice;
}
