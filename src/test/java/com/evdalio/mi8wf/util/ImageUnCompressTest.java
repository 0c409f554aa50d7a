package com.evdalio.mi8wf.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The band's RLE image packets unpacked to raw pixels.
 */
public class ImageUnCompressTest {

    @Test
    public void runThatEndsTheDataIsWritten() {
        // A literal packet of one 2-byte pixel, then a run of three that ends the data.
        byte[] src = {0x00, 0x11, 0x22, (byte) 0x82, 0x33, 0x44};
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33, 0x44, 0x33, 0x44, 0x33, 0x44},
                ImageUnCompress.UncompressRLEv11(src, 8, 2));
    }
}
