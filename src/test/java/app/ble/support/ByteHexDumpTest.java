package app.ble.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The Mi 7 install matches band replies against keys built from hex text such as "10D40...",
 * so the form must be upper case with no separators.
 */
public class ByteHexDumpTest {

    @Test
    public void upperCaseWithoutSeparators() {
        assertEquals("10D40AFF", ByteHexDump.toHex(new byte[]{0x10, (byte) 0xD4, 0x0A, (byte) 0xFF}));
    }
}
