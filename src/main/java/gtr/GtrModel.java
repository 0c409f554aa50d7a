package gtr;

import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

/**
 * Amazfit GTR: found by the name it advertises; getFeatureType is its picture in the device list.
 */
public class GtrModel extends DeviceConnection {
    @Override
    public int getFeatureType() {
        return R.drawable.gtr;
    }

    @Override
    public String getNamePattern() {
        return "Amazfit GTR";
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.GTR;
    }
}
