/*
 * Callback with one method taking an untyped payload; DeviceListAdapter implements it.
 */
package com.evdalio.ble.device;

public interface ActionListener {
    void onAction(Object data);
}
