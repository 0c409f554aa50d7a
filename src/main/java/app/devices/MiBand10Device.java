/*
 * Supplies the DeviceConnection framework with fixed facts about one wearable: a picture resource,
 * a display name and a different alias name, a code name, its DeviceType, Bluetooth Classic
 * transport, and protocol version 2 with the extended protocol enabled, plus a firmware version
 * string. It keeps no state, so every getter returns the same constant on every call.
 */
package app.devices;

import com.evdalio.ble.device.ConnectionType;
import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

public class MiBand10Device extends DeviceConnection {
    @Override
    public int getImageResId() {
        return R.drawable.mi10;
    }

    @Override
    public boolean supportsClassicConnection() {
        return true;
    }

    @Override
    public String getAliasName() {
        return "Xiaomi Smart Band 10 Pro";
    }

    @Override
    public String getDeviceName() {
        return "Xiaomi Smart Band 10";
    }

    @Override
    public String getCodeName() {
        return "O66";
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.MI_BAND_10;
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.BT_CLASSIC;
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
        return "3622";
    }
}
