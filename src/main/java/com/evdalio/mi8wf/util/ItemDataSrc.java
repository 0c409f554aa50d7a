/*
 * Maps four-digit hex data source codes to readable names and converts between raw code bytes and
 * their hex strings through BaseUtil's helpers. The table is filled once, in the static
 * initializer.
 */
package com.evdalio.mi8wf.util;

import java.util.HashMap;
import java.util.Map;

public class ItemDataSrc extends BaseUtil {
    public static final Map<String, String> dataSrcMap;

    static {
        // Codes that share their last two digits form groups: 11 holds time fields, 12 date
        // fields, 51 distance fields and 31 weather fields, while the first two digits pick the
        // member, as 08 for Hour and 10 for Minute. Letters in keys are uppercase, as in 0A11.
        dataSrcMap = new HashMap<>();
        dataSrcMap.put("0811","Hour");
        dataSrcMap.put("0911","HourLow");
        dataSrcMap.put("0A11","HourHigh");
        dataSrcMap.put("1011","Minute");
        dataSrcMap.put("1111","MinuteLow");
        dataSrcMap.put("1211","MinuteHigh");
        dataSrcMap.put("1811","Second");
        dataSrcMap.put("1911","SecondLow");
        dataSrcMap.put("1A11","SecondHigh");

        dataSrcMap.put("1012","Month");
        dataSrcMap.put("1812","Day");
        dataSrcMap.put("1912","DayLow");
        dataSrcMap.put("1A12","DayHigh");
        dataSrcMap.put("2012","Weekday");

        dataSrcMap.put("0821","Steps");
        dataSrcMap.put("0822","Hrm");
        dataSrcMap.put("0823","Calories");

        dataSrcMap.put("0851","DistanceMeters");
        dataSrcMap.put("0951","DistanceMetersD1");
        dataSrcMap.put("0A51","DistanceMetersD2");
        dataSrcMap.put("0B51","DistanceMetersD3");
        dataSrcMap.put("1051","DistanceKm");

        dataSrcMap.put("0824","ActivityCount");
        dataSrcMap.put("0826","Stress");
        dataSrcMap.put("0828","Sleep");

        dataSrcMap.put("0841","Battery");

        dataSrcMap.put("2031","WeatherTemp");
        dataSrcMap.put("3031","WeatherType");
        dataSrcMap.put("5031","WeatherAir");
    }

    public static String parse(byte[] bytes) {
        // Gives the hex string of the raw code bytes through BaseUtil.bytesToHex, the form in
        // which dataSrcMap's keys are written.
        return bytesToHex(bytes);
    }
    public static byte[] toBytes(String dataSrc) {
        // Inverse of parse: turns a code string such as 0811 back into bytes through
        // BaseUtil.hexToByteArray.
        return hexToByteArray(dataSrc);
    }
}
