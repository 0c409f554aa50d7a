package com.evdalio.ble;

/**
 * The companion-folder install of BLEActivityMi8 for the Band 8 Pro makers, whose deviceType is
 * "mi8pro" unless they pass another.
 */
public class BLEActivityMi8Pro extends BLEActivityMi8 {
    @Override
    public String defaultDeviceType() {
        return "mi8pro";
    }
}
