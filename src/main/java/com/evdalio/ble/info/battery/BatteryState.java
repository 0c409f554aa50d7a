/*
 * Battery conditions, from UNKNOWN through the charging states to NO_BATTERY.
 */
package com.evdalio.ble.info.battery;

public enum BatteryState {
    UNKNOWN,
    BATTERY_NORMAL,
    BATTERY_LOW,
    BATTERY_CHARGING,
    BATTERY_CHARGING_FULL,
    BATTERY_NOT_CHARGING_FULL,
    NO_BATTERY
};
