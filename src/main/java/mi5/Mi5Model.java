package mi5;

import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

/**
 * Mi Band 5: found by the name it advertises; getFeatureType is its picture in the device list,
 * the Mi Band 4's, which it resembles.
 */
public class Mi5Model extends DeviceConnection {
    @Override
    public int getFeatureType() {
        return R.drawable.mi4;
    }

    @Override
    public String getNamePattern() {
        return "Mi Smart Band 5";
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.MI_BAND_5;
    }
}
