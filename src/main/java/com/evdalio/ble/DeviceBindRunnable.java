/*
 * Main-thread step that connects to the device chosen in the list, by its address, once the rebind
 * has succeeded.
 */
package com.evdalio.ble;

public class DeviceBindRunnable implements Runnable {
    public final DeviceBindCallback callback;

    public DeviceBindRunnable(DeviceBindCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        new BindAddressTask(this.callback).run();
    }
}
