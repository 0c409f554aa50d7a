/*
 * Holds no state; each override returns a constant that the DeviceConnection framework reads for
 * one wearable: a picture resource, a device name plus a separate alias name, a code name, its
 * DeviceType, Bluetooth Classic connection, protocol version 2, extended protocol support and a
 * firmware version string. The firmware string matches the one MiBand10Device reports.
 */
package app.devices;

import com.evdalio.ble.device.ConnectionType;
import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

public class MiBand11Device extends DeviceConnection {
    @Override
    public int getImageResId() {
        return R.drawable.mi11;
    }

    @Override
    public boolean supportsClassicConnection() {
        return true;
    }

    @Override
    public String getAliasName() {
        return "Xiaomi Smart Band 11 Pro";
    }

    @Override
    public String getDeviceName() {
        return "Xiaomi Smart Band 11";
    }

    @Override
    public String getCodeName() {
        return "Q66";
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.MI_BAND_11;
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
