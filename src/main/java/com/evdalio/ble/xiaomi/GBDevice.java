/*
 * Holds a device's name, address and connection state; notifyUpdate accepts an update subject but
 * does nothing with it.
 */
package com.evdalio.ble.xiaomi;

import android.content.Context;

public class GBDevice {
    public String name;
    public String address;
    public State state;


    public void notifyUpdate(Context context, DeviceUpdateSubject connectionState) {
        //do nothing
    }

    public String getAddress() {
        return this.address;
    }

    public String getName() {
        return this.name;
    }

    public boolean isConnected() {
        // Depends on declaration order: CONNECTED and every state declared after it, up to
        // INITIALIZED, count as connected. A null state throws NullPointerException.
        return this.state.ordinal() >= State.CONNECTED.ordinal();
    }

    public GBDevice.State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public static enum DeviceUpdateSubject {
        UNKNOWN,
        NOTHING,
        CONNECTION_STATE,
        DEVICE_STATE;
    }

    public static enum State {
        NOT_CONNECTED,
        WAITING_FOR_RECONNECT,
        CONNECTING,
        CONNECTED,
        INITIALIZING,
        AUTHENTICATION_REQUIRED,
        AUTHENTICATING,
        INITIALIZED;

        private State() {
        }
    }
}
