/*
 * Reports constant properties for one wearable to the DeviceConnection framework: Bluetooth
 * Classic transport with classic connection support, the extended protocol at version 2, a display
 * name, a picture resource, a firmware version string and its DeviceType. No alias or code name is
 * overridden, so those values come from DeviceConnection.
 */
package app.devices;

import com.evdalio.ble.device.ConnectionType;
import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

public class MiBand9ProDevice extends DeviceConnection {
    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.BT_CLASSIC;
    }

    @Override
    public String getDeviceName() {
        return "Xiaomi Smart Band 9 Pro";
    }

    @Override
    public int getImageResId() {
        return R.drawable.n67;
    }

    @Override
    public boolean supportsExtendedProtocol() {
        return true;
    }

    @Override
    public boolean supportsClassicConnection() {
        return true;
    }

    @Override
    public int getProtocolVersion() {
        return 2;
    }

    @Override
    public String getFirmwareVersion() {
        return "3662";
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.MI_BAND_N67;
    }
}
