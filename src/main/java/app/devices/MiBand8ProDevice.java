/*
 * Describes one band model to the DeviceConnection framework with fixed answers: its name, image,
 * type, firmware string and a classic link. No method contacts the band or keeps state, so every
 * instance answers the same.
 */
package app.devices;

import com.evdalio.ble.device.ConnectionType;
import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

/**
 * Overrides neither getProtocolVersion nor supportsExtendedProtocol, so both come from
 * DeviceConnection.
 */
public class MiBand8ProDevice extends DeviceConnection {
    @Override
    public ConnectionType getConnectionType() {
        // Kept in line with supportsClassicConnection returning true.
        return ConnectionType.BT_CLASSIC;
    }

    @Override
    public String getDeviceName() {
        return "Xiaomi Smart Band 8 Pro";
    }

    @Override
    public int getImageResId() {
        return R.drawable.mi8pro2;
    }

    @Override
    public boolean supportsClassicConnection() {
        return true;
    }

    /**
     * Fixed firmware string, not read from the band.
     */
    @Override
    public String getFirmwareVersion() {
        return "2671";
    }

    /**
     * MI_BAND_8_Pro is the type that keeps this model apart from the MI_BAND_8 returned by
     * MiBand8Device.
     */
    @Override
    public DeviceType getDeviceType() {
        return DeviceType.MI_BAND_8_Pro;
    }
}
