/*
 * Converts calendar values to and from little-endian byte layouts. A date is a two-byte year
 * followed by one byte each for month, day, hour, minute and, in the full form, second, weekday
 * and a zero. Time zones are a signed count of quarter hours, and daylight saving is a separate
 * code. The multi-byte helpers write and read the lowest byte first.
 */
package app.ble.support;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class BandTimeCodec {
    public static final int STATUS_ON = 1;
    public static final int STATUS_OFF = 0;

    /**
     * Returns two bytes: the zone's raw offset in quarter hours, then the daylight-saving code for
     * the given moment.
     */
    public static byte[] encodeZoneInfo(GregorianCalendar time) {
        byte zoneCode = zoneCode(time.getTimeZone());
        byte dstCode = dstCode(time);
        return new byte[]{zoneCode, dstCode};
    }

    /**
     * Produces nine bytes. The month is shifted from Calendar's zero-based value to 1-12, byte 7
     * is the weekday from weekdayIndex, and byte 8 is always zero.
     */
    public static byte[] encodeDateTime(Calendar time) {
        byte[] year = encodeShort(time.get(Calendar.YEAR));
        return new byte[]{
                year[0],
                year[1],
                lowByte(time.get(Calendar.MONTH) + 1),
                lowByte(time.get(Calendar.DAY_OF_MONTH)),
                lowByte(time.get(Calendar.HOUR_OF_DAY)),
                lowByte(time.get(Calendar.MINUTE)),
                lowByte(time.get(Calendar.SECOND)),
                weekdayIndex(time),
                0
        };
    }

    public static GregorianCalendar now() {
        return new GregorianCalendar();
    }

    public static byte weekdayIndex(Calendar time) {
        int weekday = time.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7. This maps Monday to 1 through Saturday to
        // 6, and Sunday to 7.
        return weekday == Calendar.SUNDAY ? (byte) 7 : (byte) (weekday - 1);
    }

    /**
     * Writes the low byte first, so 1000 (0x03E8) gives {0xE8, 0x03}. Bits above 16 are dropped.
     */
    public static byte[] encodeShort(int value) {
        return new byte[]{
                (byte) (value & 0xff),
                (byte) (value >> 8 & 0xff)
        };
    }

    public static byte[] encodeInt24(int value) {
        return new byte[]{
                (byte) (value & 0xff),
                (byte) (value >> 8 & 0xff),
                (byte) (value >> 16 & 0xff)
        };
    }

    public static byte[] encodeInt32(int value) {
        return new byte[]{
                (byte) (value & 0xff),
                (byte) (value >> 8 & 0xff),
                (byte) (value >> 16 & 0xff),
                (byte) (value >> 24 & 0xff)
        };
    }

    public static byte[] toUtf8Bytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    public static byte lowByte(int value) {
        return (byte) (value & 0xff);
    }

    public static int zoneOffsetQuarters(int timeZoneOffsetMillis) {
        int minutes = timeZoneOffsetMillis / 1000 / 60;
        int sign = minutes < 0 ? -1 : 1;
        int absoluteMinutes = Math.abs(minutes);
        // Each whole hour counts as four, and leftover minutes round down to whole quarters. For
        // example, -345 minutes (-5:45) gives 5*4 + 45/15 = 23, returned as -23.
        int quarterHours = absoluteMinutes / 60 * 4 + absoluteMinutes % 60 / 15;
        return sign * quarterHours;
    }

    public static byte[] concat(byte[] first, byte[] second) {
        // If either input is null or empty, the other array itself is returned, not a copy. If
        // both are null, the result is null.
        if (first == null || first.length == 0) {
            return second;
        }
        if (second == null || second.length == 0) {
            return first;
        }
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    public static byte dstCode(Calendar time) {
        TimeZone zone = time.getTimeZone();
        int offsetMillis = zone.getDSTSavings();
        if (offsetMillis == 0) {
            return 0;
        }
        if (!zone.inDaylightTime(time.getTime())) {
            return 0;
        }
        // The code equals the saving in quarter hours: 30 minutes gives 2, 60 gives 4 and 120
        // gives 8. Any other amount is sent as 0xff.
        switch (offsetMillis / 1000 / 60) {
            case 30:
                return 2;
            case 60:
                return 4;
            case 120:
                return 8;
            default:
                return lowByte(0xff);
        }
    }

    public static byte zoneCode(TimeZone zone) {
        return zoneByte(zone, 0);
    }

    /**
     * Raw offset excludes daylight saving, which dstCode carries; +5:30 gives 22, as from
     * zoneOffsetQuarters.
     */
    public static byte zoneByte(TimeZone zone, int dstCode) {
        // the raw offset in quarter hours
        return (byte) (zone.getRawOffset() / 900000);
    }

    public static GregorianCalendar decodeDateTime(byte[] raw) {
        // Fewer than seven bytes cannot hold year through second, so the current time is returned
        // instead.
        if (raw.length < 7) {
            return now();
        }
        int year = readUnsignedShort(raw[0], raw[1]);
        GregorianCalendar calendar = new GregorianCalendar(
                year,
                (raw[2] & 0xff) - 1,
                raw[3] & 0xff,
                raw[4] & 0xff,
                raw[5] & 0xff,
                raw[6] & 0xff
        );
        if (raw.length > 7) {
            TimeZone zone = TimeZone.getDefault();
            // Byte 7 is read as a signed count of quarter hours, so -20 gives a raw offset of -5
            // hours.
            zone.setRawOffset(raw[7] * 15 * 60 * 1000);
            calendar.setTimeZone(zone);
        }
        return calendar;
    }

    /**
     * Produces six bytes, the same layout as encodeDateTime without the second, weekday and
     * trailing zero.
     */
    public static byte[] encodeDateTimeShort(Calendar time) {
        byte[] year = encodeShort(time.get(Calendar.YEAR));
        return new byte[]{
                year[0],
                year[1],
                lowByte(time.get(Calendar.MONTH) + 1),
                lowByte(time.get(Calendar.DAY_OF_MONTH)),
                lowByte(time.get(Calendar.HOUR_OF_DAY)),
                lowByte(time.get(Calendar.MINUTE))
        };
    }

    public static int readSignedShort(byte... data) {
        // The cast to short sign-extends, so bytes {0xFF, 0xFF} give -1, while readUnsignedShort
        // gives 65535 for the same input.
        return (short) (byteToInt(data[0]) | byteToInt(data[1]) << 8);
    }

    public static int readUnsignedShort(byte... data) {
        return (toUnsignedByte(data[0]) | toUnsignedByte(data[1]) << 8);
    }

    public static int readInt32(byte... data) {
        // A high byte of 0x80 or more makes the result negative; toUnsignedInt recovers the
        // unsigned value as a long.
        return (byteToInt(data[0]) | byteToInt(data[1]) << 8 | byteToInt(data[2]) << 16 | byteToInt(data[3]) << 24);
    }

    public static int byteToInt(byte value) {
        return toUnsignedByte(value);
    }

    public static int toUnsignedByte(byte value) {
        return value & 0xFF;
    }

    public static int toUnsignedShort(short value) {
        return value & 0xFFFF;
    }

    public static long toUnsignedInt(int value) {
        return value & 0xFFFFFFFFL;
    }
}
