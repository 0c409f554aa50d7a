package ui;

import com.evdalio.ble.device.AppInfo;

/**
 * One row of a list: its id, the title shown, whether it can be tapped, and the entry behind it.
 */
public class ListItem {

    public String id;
    public String title;
    public boolean selectable;
    public AppInfo appInfo;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
