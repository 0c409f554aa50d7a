/*
 * Describes one wearable to the DeviceConnection framework through constant getters: Bluetooth
 * Classic transport, a display name, a picture resource, a code name, its DeviceType, and protocol
 * version 2 with extended protocol support, plus a firmware version string. getAliasName is not
 * overridden, so its value comes from DeviceConnection, and nothing here holds state.
 */
package app.devices;

import com.evdalio.ble.device.ConnectionType;
import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

public class MiBand10ProDevice extends DeviceConnection {
    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.BT_CLASSIC;
    }

    @Override
    public String getDeviceName() {
        return "Xiaomi Smart Band 10 Pro";
    }

    @Override
    public int getImageResId() {
        return R.drawable.p67;
    }

    @Override
    public boolean supportsClassicConnection() {
        return true;
    }

    @Override
    public String getCodeName() {
        return "P67";
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.MI_BAND_P67;
    }

    @Override
    public int getProtocolVersion() {
        return 2;
    }

    @Override
    public boolean supportsExtendedProtocol() {
        return true;
    }

    @Override
    public String getFirmwareVersion() {
        return "3662";
    }
}
