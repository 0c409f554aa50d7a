package mi3;

import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

/**
 * Mi Band 3: found by the name it advertises; getFeatureType is its picture in the device list.
 */
public class Mi3Model extends DeviceConnection {
    @Override
    public int getFeatureType() {
        return R.drawable.mi3;
    }

    @Override
    public String getNamePattern() {
        return "Mi Band 3";
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.MI_BAND_3;
    }
}
