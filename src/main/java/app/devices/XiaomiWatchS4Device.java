/*
 * Supplies fixed properties of one watch to the DeviceConnection framework: a picture resource,
 * classic connection support, a display name, an alias, a code name, its DeviceType, Bluetooth
 * Classic transport, protocol version 2, extended protocol support and a firmware version string.
 * Each getter returns a constant, so results never vary between calls.
 */
package app.devices;

import com.evdalio.ble.device.ConnectionType;
import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

public class XiaomiWatchS4Device extends DeviceConnection {
    @Override
    public int getImageResId() {
        return R.drawable.o62;
    }

    @Override
    public boolean supportsClassicConnection() {
        return true;
    }

    /**
     * The alias string equals the device name that XiaomiWatchS4SportDevice reports.
     */
    @Override
    public String getAliasName() {
        return "Xiaomi Watch S4 Sport";
    }

    @Override
    public String getDeviceName() {
        return "Xiaomi Watch S4";
    }

    @Override
    public String getCodeName() {
        return "Xiaomi Watch O62";
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.XIAOMI_WATCH_S4;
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
