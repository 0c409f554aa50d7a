package app.ble.support;

import com.evdalio.ble.util.HuamiFirmwareType;

import java.util.Map;

/**
 * A file to send to a band: its bytes, the type that detectType finds in them, its size and
 * its checksums. getVersion is the CRC-32 and getShortVersion the CRC-16 that the checksum
 * frames carry. Unreadable bytes (null) are INVALID.
 */
public abstract class FirmwareFile {
    public static final byte[] RES_SIGNATURE = new byte[]{'H', 'M', 'R', 'E', 'S'};
    public static final byte[] COMPRESSED_SIGNATURE = new byte[]{'N', 'E', 'R', 'E', 'S'};
    public static final byte[] WATCHFACE_SIGNATURE = new byte[]{'H', 'M', 'D', 'I', 'A', 'L'};
    public static final byte[] FONT_SIGNATURE = new byte[]{'H', 'M', 'Z', 'K'};

    private final byte[] bytes;
    private final HuamiFirmwareType firmwareType;

    public FirmwareFile(byte[] bytes) {
        this.bytes = bytes;
        this.firmwareType = bytes == null ? HuamiFirmwareType.INVALID : detectType(bytes);
    }

    public abstract HuamiFirmwareType detectType(byte[] firmwareBytes);

    /**
     * Known versions by CRC-16.
     */
    public abstract Map<Integer, String> getVersionMap();

    public HuamiFirmwareType getFirmwareType() {
        return firmwareType;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getSize() {
        return bytes.length;
    }

    public int getVersion() {
        return Crc32Util.crc32(bytes);
    }

    /**
     * CRC-16/CCITT (polynomial 0x1021, start 0xFFFF).
     */
    public int getShortVersion() {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
