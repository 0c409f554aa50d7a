/*
 * Drives the schedule screen under Robolectric. It fills the screen's 28 text fields, clicks
 * start, and checks the written file and the install screen it launches. The file is a zip holding
 * app.json and assets/pages.txt. The static expected CRC is swapped before each test and put back
 * after, so the screen's check passes without touching other tests.
 */
package com.evdalio.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.device.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import app.ble.support.AppPackageParser;
import app.ble.support.Crc32Util;

/**
 * The course-schedule maker: the 28 fields become the seven pages of kcb.bin, handed to the
 * Bluetooth install screen.
 */
@RunWith(RobolectricTestRunner.class)
public class KcbActivityTest {

    private int savedCrc;

    @Before
    public void passCrcCheck() {
        savedCrc = BaseActivity.expectedCrc;
        // Crc32Util.crc32(null) becomes the expected value. The saved value goes back in
        // restoreCrc, so later tests see the original.
        BaseActivity.expectedCrc = Crc32Util.crc32(null);
    }

    @After
    public void restoreCrc() {
        BaseActivity.expectedCrc = savedCrc;
    }

    @Test
    public void filledScheduleIsPackedAndHandedToInstall() throws Exception {
        // This limitMac must come back unchanged on the install Intent.
        Intent start = new Intent().putExtra("limitMac", "AA:BB:CC:DD:EE:FF");
        KcbActivity activity = Robolectric.buildActivity(KcbActivity.class, start).setup().get();
        for (int field = 1; field <= 28; field++) {
            // Fields are found by resource name, editText1 to editText28. Each gets 課 plus its
            // number, so its place in the output can be traced.
            int id = activity.getResources().getIdentifier("editText" + field, "id", activity.getPackageName());
            ((EditText) activity.findViewById(id)).setText("课" + field);
        }

        activity.startButton.performClick();

        Map<String, byte[]> entries = EBookActivityTest.unzip(new File(activity.filePath));
        assertEquals("[app.json, assets/pages.txt]", entries.keySet().toString());
        byte[] pages = entries.get("assets/pages.txt");
        // pages.txt opens with the UTF-16LE byte-order mark FF FE, and the JSON after those two
        // bytes is decoded as UTF-16LE.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFE}, Arrays.copyOf(pages, 2));
        JSONArray week = JSON.parseArray(new String(pages, 2, pages.length - 2, StandardCharsets.UTF_16LE));
        assertEquals(7, week.size());
        for (int page = 0; page < 7; page++) {
            // Page p takes fields 4p+1 to 4p+4 as PAM, AM, PM and NT. For example, page 2 holds
            // 課9, 課10, 課11 and 課12.
            assertEquals("课" + (4 * page + 1), week.getJSONObject(page).getString("PAM"));
            assertEquals("课" + (4 * page + 2), week.getJSONObject(page).getString("AM"));
            assertEquals("课" + (4 * page + 3), week.getJSONObject(page).getString("PM"));
            assertEquals("课" + (4 * page + 4), week.getJSONObject(page).getString("NT"));
        }
        AppInfo app = AppPackageParser.parseAppInfo(activity.filePath);
        assertEquals("课程表", app.title);
        assertEquals(30202, app.type);
        // The next started Intent must target BLEActivityMi7 and carry the packed path and the
        // same limitMac.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BLEActivityMi7.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.filePath, next.getStringExtra("filepath"));
        assertEquals("AA:BB:CC:DD:EE:FF", next.getStringExtra("limitMac"));
    }
}
