package gts;

import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

/**
 * Amazfit GTS: found by the name it advertises; getFeatureType is its picture in the device list.
 */
public class GtsModel extends DeviceConnection {
    @Override
    public int getFeatureType() {
        return R.drawable.gts;
    }

    @Override
    public String getNamePattern() {
        return "Amazfit GTS";
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.GTS;
    }
}
