package battery;

import com.evdalio.ble.info.battery.BatteryState;

import java.util.Arrays;
import java.util.GregorianCalendar;

import app.ble.support.BandTimeCodec;

/**
 * The battery characteristic (0006): byte 1 the level in percent, byte 2 1 while charging, bytes
 * 3 to 10 the time of the last charge as BandTimeCodec.decodeDateTime reads it, byte 11 the number
 * of charges. A shorter value leaves the missing fields at 0, UNKNOWN and now.
 */
public class BatteryInfoParser {
    private final byte[] data;

    public BatteryInfoParser(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public int getLevel() {
        return data.length > 1 ? data[1] & 0xFF : 0;
    }

    public BatteryState getChargeState() {
        if (data.length < 3) {
            return BatteryState.UNKNOWN;
        }
        return data[2] == 1 ? BatteryState.BATTERY_CHARGING : BatteryState.BATTERY_NORMAL;
    }

    public GregorianCalendar getLastChargeTime() {
        return BandTimeCodec.decodeDateTime(data.length >= 11 ? Arrays.copyOfRange(data, 3, 11) : new byte[0]);
    }

    public int getChargeCount() {
        return data.length > 11 ? data[11] & 0xFF : 0;
    }
}
