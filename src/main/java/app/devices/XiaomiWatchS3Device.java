/*
 * Describes one watch to DeviceConnection with constant getters: Bluetooth Classic transport, the
 * extended protocol at version 2, classic connection support, a display name, a picture resource,
 * its DeviceType and a firmware version string. Nothing is computed or stored, and the alias and
 * code name are left to DeviceConnection.
 */
package app.devices;

import com.evdalio.ble.device.ConnectionType;
import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

public class XiaomiWatchS3Device extends DeviceConnection {
    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.BT_CLASSIC;
    }

    @Override
    public boolean supportsExtendedProtocol() {
        return true;
    }

    @Override
    public String getDeviceName() {
        return "Xiaomi Watch S3";
    }

    @Override
    public int getImageResId() {
        return R.drawable.s3;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.XIAOMI_WATCH_S3;
    }

    @Override
    public int getProtocolVersion() {
        return 2;
    }

    @Override
    public String getFirmwareVersion() {
        return "3622";
    }

    @Override
    public boolean supportsClassicConnection() {
        return true;
    }
}
