/*
 * Holds no state; each override hands the DeviceConnection framework one constant about a watch:
 * Bluetooth Classic transport, a display name, a picture resource, classic connection support, its
 * DeviceType, protocol version 2, extended protocol support and a firmware version string.
 * getAliasName and getCodeName are not overridden and come from DeviceConnection.
 */
package app.devices;

import com.evdalio.ble.device.ConnectionType;
import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

public class XiaomiWatchS4SportDevice extends DeviceConnection {
    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.BT_CLASSIC;
    }

    @Override
    public String getDeviceName() {
        return "Xiaomi Watch S4 Sport";
    }

    @Override
    public int getImageResId() {
        return R.drawable.s4sport;
    }

    @Override
    public boolean supportsClassicConnection() {
        return true;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.XIAOMI_WATCH_S4_SPORT;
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
