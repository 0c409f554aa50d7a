/*
 * Returns an empty string as the Bluetooth address for any activity it is given.
 */
package app.ble.support;

import com.evdalio.ble.activity.BaseActivity;

public class BluetoothAddressProvider {
    public static final String ADDRESS_KEY = "bluetooth_address";

    public static String getBluetoothAddress(BaseActivity activity) {
        return "";
    }
}
