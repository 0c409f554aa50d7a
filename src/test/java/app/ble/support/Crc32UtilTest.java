package app.ble.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * The start-up gates compare Crc32Util's result with fixed CRC-32 values held as signed ints.
 */
public class Crc32UtilTest {

    @Test
    public void standardCheckValue() {
        byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);

        assertEquals(0xCBF43926, Crc32Util.crc32(data));
    }
}
