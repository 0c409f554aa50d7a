package com.evdalio.ble.status;

/**
 * The Bluetooth screens' state: no adapter or scan yet, ready to scan, scanning, connected to a
 * band, sending to it, and finished.
 */
public enum BlueStatus {
    UNREADY,
    READY,
    SCANING,
    CONNECT,
    WORKING,
    DONE
}
