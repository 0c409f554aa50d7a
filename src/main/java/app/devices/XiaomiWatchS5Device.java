/*
 * Describes one watch to the DeviceConnection framework through getters that return constants: its
 * DeviceType, Bluetooth Classic transport, a display name, a picture resource, classic connection
 * support, a code name, protocol version 2, extended protocol support and a firmware version
 * string. Its alias name is not overridden, so the DeviceConnection value applies.
 */
package app.devices;

import com.evdalio.ble.device.ConnectionType;
import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

public class XiaomiWatchS5Device extends DeviceConnection {
    @Override
    public DeviceType getDeviceType() {
        return DeviceType.XIAOMI_WATCH_S5;
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.BT_CLASSIC;
    }

    @Override
    public String getDeviceName() {
        return "Xiaomi Watch S5";
    }

    @Override
    public int getImageResId() {
        return R.drawable.p62;
    }

    @Override
    public boolean supportsClassicConnection() {
        return true;
    }

    @Override
    public String getCodeName() {
        return "Xiaomi Watch P62";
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
