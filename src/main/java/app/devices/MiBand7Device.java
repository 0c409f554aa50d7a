/*
 * Describes the Mi Band 7 for name matching in DeviceListView, giving its type and the
 * advertised-name substring to look for.
 */
package app.devices;

import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.device.DeviceType;

import tech.dratera.watchface.R;

public class MiBand7Device extends DeviceConnection {
    @Override
    public DeviceType getDeviceType() {
        return DeviceType.MI_BAND_7;
    }

    @Override
    public String getNamePattern() {
        return "Xiaomi Smart Band 7";
    }

    @Override
    public int getFeatureType() {
        // Returns a drawable resource id.
        return R.drawable.mi7;
    }

}
