package adapter;

import com.evdalio.ble.device.DeviceItem;

/**
 * One row of the device list: the band's name and address, its picture (type), whether it is the
 * connected one, and the device behind it.
 */
public class DeviceListItem {

    public String name;
    public String address;
    public int type;
    public boolean selected;
    public DeviceItem device;

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
