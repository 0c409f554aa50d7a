/*
 * Callback that ResourceActivity gives its list view to learn which AppInfo entry was chosen.
 */
package com.evdalio.ble.device;

public interface AppItemListener {
    void onResourceSelected(AppInfo app);
}
