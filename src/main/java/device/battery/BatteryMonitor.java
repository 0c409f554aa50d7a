/*
 * Takes a snapshot of the device battery state from the sticky battery-changed broadcast and
 * converts it into a BatteryInfo with its own status and charging-type codes. getInstance must
 * first be called with a non-null context so that the shared static appContext is set. Every
 * getInstance call returns the same holder-created instance.
 */
package device.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

final public class BatteryMonitor {
    public static Context appContext;

    public static BatteryMonitor getInstance(Context context) {
        // Only the first non-null context is kept, as its application context, and later contexts
        // are ignored.
        if (null == appContext && null != context) appContext = context.getApplicationContext();
        return InstanceHolder.getInstance();
    }

    public BatteryMonitor() {

    }

    public final synchronized BatteryInfo readBatteryInfo() {
        BatteryInfo batteryInfo = null;
        try {
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver registers nothing and only returns the last sticky battery
            // intent. If appContext is still null or no intent comes back, the resulting exception
            // is swallowed and null is returned.
            Intent batteryStatus = appContext.registerReceiver(null, batteryFilter);
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            int batteryStatusRaw = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            // Raw statuses not listed below, such as unknown, stay -1. For example
            // BATTERY_STATUS_NOT_CHARGING maps to 0 and BATTERY_STATUS_FULL maps to 2.
            int status = -1;
            switch (batteryStatusRaw) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    status = 1;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    status = 0;
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    status = 2;
                    break;
                default:
                    break;
            }
            int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            int chargingType = 0;
            // Only AC and USB are told apart. Any other plug value, including 0 for unplugged,
            // leaves chargingType at 0.
            switch (plugged) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    chargingType = 1;
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    chargingType = 2;
                    break;
                default:
                    break;
            }
            batteryInfo = new BatteryInfo();
            batteryInfo.level = level;
            batteryInfo.voltage = voltage;
            batteryInfo.status = status;
            batteryInfo.temperature = temperature;
            batteryInfo.chargingType = chargingType;
            batteryInfo.timestamp = System.currentTimeMillis();
        } catch (Throwable ignore) {
        }
        return batteryInfo;
    }

    public static final class InstanceHolder {
        public static final BatteryMonitor INSTANCE = new BatteryMonitor();

        public static BatteryMonitor getInstance() {
            return INSTANCE;
        }
    }

}
