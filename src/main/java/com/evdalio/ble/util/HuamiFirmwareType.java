package com.evdalio.ble.util;

/**
 * Kind of file sent to a Huami band; getValue is the type byte of the start frame on 1531.
 */
public enum HuamiFirmwareType {
    FIRMWARE((byte) 0),
    FONT((byte) 1),
    RES((byte) 2),
    RES_COMPRESSED((byte) 130),
    WATCHFACE((byte) 8),
    INVALID(Byte.MIN_VALUE);

    private final byte value;

    HuamiFirmwareType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
