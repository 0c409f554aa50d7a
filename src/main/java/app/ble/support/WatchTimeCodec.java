/*
 * Packs a date and time into six bytes and unpacks them. Encoding writes the year minus 2000,
 * Calendar's zero-based month, the day, hour, minute and second, one per byte. Decoding reverses
 * this. Both apply the hour offset from getTimeOffset, in opposite directions. Input that is too
 * short, or the wrong length, decodes to the current time.
 */
package app.ble.support;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class WatchTimeCodec {

    public static byte[] encodeDateTime(Calendar calendar, String slot) {
        int offset = getTimeOffset(slot);
        if (offset != 0) {
            // This changes the caller's own calendar. Because getTimeOffset returns 0, it never
            // runs.
            calendar.add(Calendar.HOUR_OF_DAY, offset);
        }

        byte[] payload = new byte[6];
        payload[0] = (byte) (calendar.get(Calendar.YEAR) - 2000);
        // The month stays zero-based, so 15 March 2024 10:05:30 encodes as 24, 2, 15, 10, 5, 30.
        payload[1] = (byte) calendar.get(Calendar.MONTH);
        payload[2] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        payload[3] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        payload[4] = (byte) calendar.get(Calendar.MINUTE);
        payload[5] = (byte) calendar.get(Calendar.SECOND);
        return payload;
    }

    public static GregorianCalendar now() {
        return new GregorianCalendar();
    }

    public static int getTimeOffset(String slot) {
        // Returns 0 for every slot, so neither encoding nor decoding shifts the hour.
        return 0;
    }

    public static GregorianCalendar decodeDateTimeAt(byte[] payload, int offset, String slot) {
        // Fewer than six bytes from offset gives the current time rather than an index error.
        if (payload.length - offset < 6) {
            return now();
        }
        // Each byte is read as a signed Java value. The constructor takes the zero-based month
        // exactly as it was encoded.
        GregorianCalendar calendar = new GregorianCalendar(
                payload[offset] + 2000,
                payload[offset + 1],
                payload[offset + 2],
                payload[offset + 3],
                payload[offset + 4],
                payload[offset + 5]);
        int skew = getTimeOffset(slot);
        if (skew != 0) {
            // Subtracts the offset the encoder added, which restores the original time.
            calendar.add(Calendar.HOUR_OF_DAY, -skew);
        }
        return calendar;
    }

    public static GregorianCalendar decodeDateTime(byte[] payload, String slot) {
        // Only a payload of exactly six bytes is decoded; any other length gives the current time.
        if (payload.length != 6) {
            return now();
        }
        return decodeDateTimeAt(payload, 0, slot);
    }
}
