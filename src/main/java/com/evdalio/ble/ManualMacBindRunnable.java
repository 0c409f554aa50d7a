/*
 * Main-thread step that connects to the manually typed MAC, trimmed again, after the server has
 * accepted it as the bound address.
 */
package com.evdalio.ble;

public class ManualMacBindRunnable implements Runnable {
    public final ManualMacBindCallback callback;

    public ManualMacBindRunnable(ManualMacBindCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.dialogListener.listener.activity.connectByAddress(this.callback.mac.trim());
    }
}
