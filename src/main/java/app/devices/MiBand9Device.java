/*
 * Gives the DeviceConnection framework fixed answers for this band: its image, names, type, a
 * classic link, protocol version 2 with extended protocol, and a firmware string. No method reads
 * the band or keeps state, so every instance answers the same.
 */
package app.devices;

import com.evdalio.ble.device.ConnectionType;
import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

public class MiBand9Device extends DeviceConnection {
    @Override
    public int getImageResId() {
        return R.drawable.mi9;
    }

    @Override
    public boolean supportsClassicConnection() {
        return true;
    }

    /**
     * The alias names the Pro model while getDeviceName names the base one; MiBand9ProDevice
     * returns this same text as its device name.
     */
    @Override
    public String getAliasName() {
        return "Xiaomi Smart Band 9 Pro";
    }

    @Override
    public String getDeviceName() {
        return "Xiaomi Smart Band 9";
    }

    @Override
    public DeviceType getDeviceType() {
        // MiBand9ProDevice uses MI_BAND_N67, which keeps the two models apart.
        return DeviceType.MI_BAND_N66;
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
        // Fixed firmware string, the same one MiBand9ProDevice and MiBand10ProDevice return.
        return "3662";
    }
}
