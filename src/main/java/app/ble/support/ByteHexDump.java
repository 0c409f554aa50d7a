package app.ble.support;

/**
 * Hex form of byte arrays: two upper-case digits per byte with no separators, so {0x10, 0xD4}
 * gives "10D4".
 */
public class ByteHexDump {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }

    public static String toHexString(byte[] data) {
        return toHex(data);
    }

    /**
     * Prints the hex form to standard output.
     */
    public static void dump(byte[] data) {
        System.out.println(toHex(data));
    }
}
