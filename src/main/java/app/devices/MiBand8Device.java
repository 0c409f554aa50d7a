/*
 * Describes one wearable with a picture resource, display and alias names, a DeviceType and a
 * firmware version string. Connection type, protocol version and the classic and extended support
 * flags are not overridden, so DeviceConnection's own values apply.
 */
package app.devices;

import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import java.util.UUID;

import tech.dratera.watchface.R;

public class MiBand8Device extends DeviceConnection {
    /**
     * Four 16-bit Bluetooth UUIDs (0x0051, 0x0052, 0x0053 and 0x0055) expanded onto the standard
     * Bluetooth base UUID and exposed as public constants.
     */
    public static final UUID UUID_51 = UUID.fromString("00000051-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_52 = UUID.fromString("00000052-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_53 = UUID.fromString("00000053-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_55 = UUID.fromString("00000055-0000-1000-8000-00805f9b34fb");

    @Override
    public int getImageResId() {
        return R.drawable.mi8;
    }

    @Override
    public String getAliasName() {
        return "Xiaomi Smart Band 8 Pro";
    }

    @Override
    public String getDeviceName() {
        return "Xiaomi Smart Band 8";
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.MI_BAND_8;
    }

    @Override
    public String getFirmwareVersion() {
        return "2662";
    }
}
