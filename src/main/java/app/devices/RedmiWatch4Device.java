/*
 * Gives the DeviceConnection framework constant answers for this watch: its name, image, type,
 * firmware string and a classic link. No method contacts the watch or keeps state.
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
public class RedmiWatch4Device extends DeviceConnection {
    /**
     * BT_CLASSIC goes with the true returned by supportsClassicConnection; change the two
     * together.
     */
    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.BT_CLASSIC;
    }

    @Override
    public String getDeviceName() {
        return "Redmi Watch 4";
    }

    @Override
    public int getImageResId() {
        return R.drawable.redmiwatch4;
    }

    /**
     * REDMI_WATCH_4 keeps this model apart from RedmiWatch5Device and RedmiWatch6Device.
     */
    @Override
    public DeviceType getDeviceType() {
        return DeviceType.REDMI_WATCH_4;
    }

    @Override
    public String getFirmwareVersion() {
        // Fixed string, not read from the watch.
        return "3651";
    }

    @Override
    public boolean supportsClassicConnection() {
        return true;
    }
}
