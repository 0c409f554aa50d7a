package mi4;

import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

/**
 * Mi Band 4, the model the Bluetooth screens take when no other profile names the band: found by
 * the name it advertises; getFeatureType is its picture in the device list.
 */
public class Mi4Model extends DeviceConnection {
    @Override
    public int getFeatureType() {
        return R.drawable.mi4;
    }

    @Override
    public String getNamePattern() {
        return "Mi Smart Band 4";
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.MI_BAND_4;
    }
}
