/*
 * Builds WatchFaceDef objects from fastjson text, packs them with WfWriter.packageWatchface
 * reading PNGs from a temp folder, and checks values at byte offsets through ByteUtil. setUp
 * writes preview, bg, d0 and d1 as solid-colour PNGs with the sizes the checks expect. Tests that
 * switch the static BaseUtil.DEVICE_TYPE rely on tearDown to set it back to DEVICE_TYPE_MI8. Image
 * or JS names with no matching file must raise BizException naming them.
 */
package com.evdalio.mi8wf.pack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.evdalio.mi8wf.pack.pojo.BizException;
import com.evdalio.mi8wf.pack.pojo.WatchFaceDef;
import com.evdalio.mi8wf.util.BaseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Packs small watch faces from a JSON description and generated PNGs, and checks the bytes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WfWriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String imgDir;

    @Before
    public void setUp() throws Exception {
        // Ends with a separator, and pack passes it as both folder arguments.
        imgDir = tmp.getRoot().getPath() + File.separator;
        // preview is 30 x 20, the size the header test reads back.
        png("preview", 30, 20, Color.BLUE);
        png("bg", 12, 8, Color.RED);
        png("d0", 6, 10, Color.WHITE);
        png("d1", 6, 10, Color.GREEN);
    }

    @After
    public void tearDown() {
        // DEVICE_TYPE is static, so a change made by one test would otherwise leak into the next.
        BaseUtil.DEVICE_TYPE = BaseUtil.DEVICE_TYPE_MI8;
    }

    @Test
    public void headerHoldsMagicCountPreviewIdAndName() throws Exception {
        String name = "表盘 A";
        // Packs the same definition for each device type; every assertion message names the
        // device.
        for (String device : new String[]{"mi8", "mi8pro"}) {
            BaseUtil.DEVICE_TYPE = device;
            // One element drawing bg at (1, 2) and one digit widget with two digit images;
            // fastjson accepts the single quotes and unquoted keys.
            byte[] b = pack("{id:'123456789', name:'" + name + "', previewImg:'preview', elementsNormal:["
                    + "{type:'element', image:'bg', x:1, y:2},"
                    + "{type:'widge_dignum', dataSrc:'0811', imageList:['d0','d1'], showCount:2, align:0, x:10, y:20}]}");

            // The first four bytes are the same for both types.
            assertArrayEquals(device, new byte[]{0x5A, (byte) 0xA5, 0x34, 0x12}, ByteUtil.readBytes(b, 0, 4));
            assertEquals(device, 1, b[28]);
            // The preview offset stored at 32 must equal the one stored at 172.
            int preview = ByteUtil.readInt32(b, 32);
            assertEquals(device, preview, ByteUtil.readInt32(b, 172));
            // The preview blob's 12-byte header holds its width at +4 and height at +6.
            assertEquals(device, 30, ByteUtil.readInt16(b, preview + 4));
            assertEquals(device, 20, ByteUtil.readInt16(b, preview + 6));
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            // The name sits at 104 as UTF-8 with a zero byte after it; 表盘 A is 8 bytes, two 3-byte
            // characters, a space and A.
            assertEquals(device, name, new String(b, 104, nameBytes.length, StandardCharsets.UTF_8));
            assertEquals(device, 0, b[104 + nameBytes.length]);
            // The id's nine ASCII digits sit at 40.
            assertEquals(device, "123456789", new String(b, 40, 9, StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void missingSingleImageIsBizException() {
        // No nope.png exists in imgDir; the message must carry the missing name.
        BizException e = assertThrows(BizException.class, () -> pack(
                "{id:'1', name:'n', previewImg:'preview', elementsNormal:[{type:'element', image:'nope'}]}"));
        assertTrue(e.getMessage(), e.getMessage().contains("nope"));
    }

    @Test
    public void missingJsFileIsBizException() {
        // Both JS cases run with mi8pro.
        BaseUtil.DEVICE_TYPE = "mi8pro";
        BizException e = assertThrows(BizException.class, () -> pack(
                "{id:'1', name:'n', previewImg:'preview', elementsNormal:[{type:'element', image:'bg', jsImgList:['nope']}]}"));
        assertTrue(e.getMessage(), e.getMessage().contains("nope"));
        e = assertThrows(BizException.class, () -> pack(
                "{id:'1', name:'n', previewImg:'preview', elementsNormal:[{type:'element', image:'bg', jsFileName:'nope.js'}]}"));
        assertTrue(e.getMessage(), e.getMessage().contains("nope.js"));
    }

    @Test
    public void jumpConfigIsIgnoredOnMi8() throws Exception {
        BaseUtil.DEVICE_TYPE = "mi8";
        String plain = "{id:'1', name:'n', previewImg:'preview', elementsNormal:[{type:'element', image:'bg'}]}";
        String jump = "{id:'1', name:'n', previewImg:'preview', elementsNormal:[{type:'element', image:'bg', jumpCode:'00147223', jumpName:'go'}]}";
        // On mi8, jumpCode and jumpName change nothing: both packages are byte for byte equal.
        assertArrayEquals(pack(plain), pack(jump));
    }

    @Test
    public void jumpRecordsStartWhereTheTableSays() throws Exception {
        BaseUtil.DEVICE_TYPE = "mi8pro";
        // Two elements with jumps, in the order first, second.
        byte[] b = pack("{id:'1', name:'n', previewImg:'preview', elementsNormal:["
                + "{type:'element', image:'bg', jumpCode:'01008223', jumpName:'first'},"
                + "{type:'element', image:'d0', x:5, jumpCode:'00147223', jumpName:'second'}]}");
        // Slot 9 of the normal scene header (at 168) counts the 0x09 table entries and points at
        // the first one.
        assertEquals(2, ByteUtil.readInt16(b, 168 + 80));
        // Offset of the first table entry; entries lie 16 bytes apart.
        int entry = ByteUtil.readInt32(b, 168 + 84);
        String[] names = {"first", "second"};
        // The length each entry must store at +12.
        int[] lengths = {56, 52};
        for (int i = 0; i < names.length; i++, entry += 16) {
            // Each entry holds the type 0x09 at +3, its record's offset at +8 and its length at
            // +12; each record starts with its jump name.
            assertEquals(0x09, b[entry + 3]);
            assertEquals(lengths[i], ByteUtil.readInt32(b, entry + 12));
            int record = ByteUtil.readInt32(b, entry + 8);
            assertEquals(names[i], new String(b, record, names[i].length(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Parses with fastjson and packs with imgDir as both paths.
     */
    private byte[] pack(String json) throws Exception {
        WatchFaceDef def = JSON.parseObject(json, WatchFaceDef.class);
        return WfWriter.packageWatchface(def, imgDir, imgDir);
    }

    private void png(String name, int w, int h, int color) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (OutputStream out = new FileOutputStream(new File(imgDir, name + ".png"))) {
            // compress returns false on failure, which would otherwise leave an empty file behind.
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
