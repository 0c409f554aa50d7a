package com.evdalio.ble.device;

/** How a device profile connects: Bluetooth LE or classic Bluetooth. */
public enum ConnectionType {
    BLE,
    BT_CLASSIC
}
