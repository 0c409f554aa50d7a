package app.ble.support;

import java.util.zip.CRC32;

/**
 * CRC-32 (the zip polynomial) returned as a signed int, so values with the top bit set are
 * negative, e.g. -2060088714 for 0x85358A76. Null (an asset that could not be read) counts as no
 * bytes.
 */
public class Crc32Util {

    public static int crc32(byte[] data) {
        CRC32 crc = new CRC32();
        if (data != null) {
            crc.update(data);
        }
        return (int) crc.getValue();
    }

    public static int checksum(byte[] data) {
        return crc32(data);
    }
}
