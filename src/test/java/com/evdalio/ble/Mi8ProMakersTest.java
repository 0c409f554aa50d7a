/*
 * Robolectric tests for four Mi8Pro screens, each driven by clicks on its buttons with input built
 * in the test. The e-book and quick-app screens write ebook.bin locally. The schedule and album
 * screens send their input to a local PackerServer and get a zipped quick app back. setUp and
 * tearDown restore the static CRC, the ActivityUtil.isD gate and BaseUtil.DEVICE_TYPE, so tests
 * don't affect each other. Helpers skip all-files access requests among started Intents, poll the
 * main looper for asynchronous results, and pull named records out of the binary face file or
 * entries out of zips.
 */
package com.evdalio.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.evdalio.ble.activity.ActivityUtil;
import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.design.DesignerStandin;
import com.evdalio.mi8wf.pack.ByteUtil;
import com.evdalio.mi8wf.util.BaseUtil;
import com.leon.lfilepickerlibrary.LFilePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import app.ble.support.Crc32Util;
import standin.PackerServer;
import tech.dratera.watchface.R;
import ui.ConfirmDialog;

/**
 * The Band 8 Pro makers, each started from its button with input made here: the e-book and
 * quick-app launcher faces packed from the templates, and the schedule and album quick apps
 * packed by the packer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Mi8ProMakersTest {

    /**
     * Expected first four bytes of every ebook.bin these tests read.
     */
    private static final byte[] MAGIC = {0x5A, (byte) 0xA5, 0x34, 0x12};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Taken when the test instance is built, before setUp overwrites the static, and written back
     * in tearDown.
     */
    private final int crc = BaseActivity.expectedCrc;
    private PackerServer server;

    @Before
    public void setUp() {
        BaseActivity.expectedCrc = Crc32Util.crc32(null);
        // Adds an external storage directory to the Robolectric environment for the files the
        // screens write.
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @After
    public void tearDown() {
        BaseActivity.expectedCrc = crc;
        // setD in the rpk tests opens the gate. Resetting it here keeps the locked case valid
        // whatever order tests run in.
        ActivityUtil.isD = false;
        BaseUtil.DEVICE_TYPE = BaseUtil.DEVICE_TYPE_MI8;
        if (server != null) {
            server.stop();
        }
    }

    // ---- EBookActivityMi8Pro

    @Test
    public void ebookFaceHoldsTheChosenBook() throws Exception {
        // Chapter headings and mixed text. The whole string must come back unchanged from the
        // lua/dic record.
        String text = "第一章 晨读\n今天天气晴朗，我们在公园里散步。\n第二章 午后";
        File book = new File(tmp.getRoot(), "随笔.txt");
        Files.write(book.toPath(), text.getBytes(StandardCharsets.UTF_8));
        EBookActivityMi8Pro activity = Robolectric.buildActivity(EBookActivityMi8Pro.class).setup().get();

        activity.findViewById(R.id.button).performClick();
        Intent pick = started(activity);
        assertEquals(LFilePickerActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>(List.of(book.getPath()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        // Runs what the result handler posted to the main thread before the title is read.
        ShadowLooper.idleMainLooper();
        // The shown title is the picked file name without its .txt extension.
        assertEquals("随笔", ((TextView) activity.findViewById(R.id.textView12)).getText().toString());

        activity.findViewById(R.id.button2).performClick();
        File bin = new File(activity.getExternalFilesDir(null), "ebook.bin");
        byte[] b = Files.readAllBytes(bin.toPath());
        assertArrayEquals(MAGIC, Arrays.copyOf(b, 4));
        // Offset 40 holds the face id, and offset 104 holds the 9-byte UTF-8 name, three CJK
        // characters of 3 bytes each.
        assertEquals("900000001", new String(b, 40, 9, StandardCharsets.US_ASCII));
        assertEquals("电子书", new String(b, 104, 9, StandardCharsets.UTF_8));
        // Java's "Unicode" charset is UTF-16 that honours a byte-order mark, so the book body is
        // stored as UTF-16, not the UTF-8 it was written in.
        assertEquals(text, new String(record(b, "lua/dic"), "Unicode"));
        assertTrue(new String(record(b, "lua/main1.lua"), StandardCharsets.UTF_8).contains("local txtFileName = '随笔.txt'"));
        assertFalse(new File(activity.getExternalFilesDir(null), "eBook").exists());

        // After a second click, the next started screen past any permission request is the
        // installer, with the built path and device type mi8pro.
        activity.findViewById(R.id.button2).performClick();
        Intent install = started(activity);
        assertEquals(BLEActivityMi8Pro.class.getName(), install.getComponent().getClassName());
        assertEquals(bin.getPath(), install.getStringExtra("filepath"));
        assertEquals("mi8pro", install.getStringExtra("deviceType"));
    }

    @Test
    public void ebookWithoutABookBuildsNothing() {
        EBookActivityMi8Pro activity = Robolectric.buildActivity(EBookActivityMi8Pro.class).setup().get();
        activity.findViewById(R.id.button2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请选择至少一本电子书", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getExternalFilesDir(null), "ebook.bin").exists());
    }

    // ---- RpkActivityMi8Pro, behind ActivityUtil.isD

    @Test
    public void rpkFaceHoldsTheQuickApp() throws Exception {
        // The apostrophe in the name checks the quoting in the generated Lua; see the appInfo_name
        // assertion.
        String manifest = "{\"package\":\"com.demo.timer\",\"name\":\"Tom's 计时\",\"versionName\":\"1.2\","
                + "\"versionCode\":3,\"icon\":\"/common/logo.png\"}";
        File rpk = zip(new File(tmp.getRoot(), "timer.rpk"), Map.of("manifest.json", manifest, "pages/index/index.js", "export default {}"));
        // setD is called before the screen is built. Without it the screen stays locked, as the
        // refusal test shows.
        ActivityUtil.setD(Robolectric.buildActivity(Activity.class).get(), "1", "", "", "");
        Intent intent = new Intent().putExtra("filepath", rpk.getPath());
        // The rpk arrives through the filepath extra, so no picker is involved.
        RpkActivityMi8Pro activity = Robolectric.buildActivity(RpkActivityMi8Pro.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Tom's 计时", ((TextView) activity.findViewById(R.id.textView12)).getText().toString());

        activity.findViewById(R.id.button2).performClick();
        byte[] b = Files.readAllBytes(new File(activity.getExternalFilesDir(null), "ebook.bin").toPath());
        assertArrayEquals(MAGIC, Arrays.copyOf(b, 4));
        // Same layout as the e-book face but with id 900000002, and here lua/dic holds the rpk zip
        // itself.
        assertEquals("900000002", new String(b, 40, 9, StandardCharsets.US_ASCII));
        Map<String, byte[]> dic = unzip(record(b, "lua/dic"));
        assertEquals(manifest, new String(dic.get("manifest.json"), StandardCharsets.UTF_8));
        assertTrue(dic.containsKey("pages/index/index.js"));
        String lua = new String(record(b, "lua/main1.lua"), StandardCharsets.UTF_8);
        // The Lua file name is the manifest package plus .rpk, not timer.rpk.
        assertTrue(lua, lua.contains("local txtFileName = 'com.demo.timer.rpk'"));
        // In Java source "\\'" is a backslash then a quote, so the apostrophe appears escaped
        // inside the Lua single-quoted string.
        assertTrue(lua, lua.contains("local appInfo_name = 'Tom\\'s 计时'"));
        // The trailing newline makes the match exact, so a value such as 30 would fail.
        assertTrue(lua, lua.contains("local appInfo_vercode = 3\n"));
        assertTrue(lua, lua.contains("local appInfo_icon = '/common/logo.png'"));

        activity.findViewById(R.id.button2).performClick();
        Intent install = started(activity);
        assertEquals(BLEActivityMi8Pro.class.getName(), install.getComponent().getClassName());
        // Unlike the e-book screen, this one hands the installer device type ws3.
        assertEquals("ws3", install.getStringExtra("deviceType"));
    }

    @Test
    public void rpkWithoutManifestIsRefusedAndTheGateHolds() throws Exception {
        File rpk = zip(new File(tmp.getRoot(), "bad.rpk"), Map.of("pages/index/index.js", "export default {}"));
        Intent intent = new Intent().putExtra("filepath", rpk.getPath());
        // Built while ActivityUtil.isD is still false from tearDown: no install button is set up
        // and nothing is selected.
        RpkActivityMi8Pro locked = Robolectric.buildActivity(RpkActivityMi8Pro.class, intent).setup().get();
        assertNull(locked.installButton);
        assertTrue(locked.selectedPaths.isEmpty());

        ActivityUtil.setD(Robolectric.buildActivity(Activity.class).get(), "2", "", "", "");
        RpkActivityMi8Pro activity = Robolectric.buildActivity(RpkActivityMi8Pro.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // With the gate open, the same file is loaded and rejected with a toast. The selection
        // stays empty, so building then only reports that no RPK was chosen.
        assertEquals("文件不合法", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.selectedPaths.isEmpty());
        activity.findViewById(R.id.button2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请选择至少一个RPK文件", ShadowToast.getTextOfLatestToast());
    }

    // ---- KcbActivityMi8Pro, packed by the packer stand-in

    @Test
    public void scheduleComesBackAsQuickAppWithTheFields() throws Exception {
        // The projects folder is resolved against the working directory.
        String url = startServer(new File("stubs/standin/packer"));
        Intent intent = new Intent().putExtra("url", url);
        KcbActivityMi8Pro activity = Robolectric.buildActivity(KcbActivityMi8Pro.class, intent).setup().get();
        // Six of the 28 fields are set. Fields 1 to 4 are day 0's PAM, AM, PM and NT; fields 25
        // and 28 (4×6+1 and 4×6+4) are day 6's PAM and NT.
        int[] ids = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText25, R.id.editText28};
        String[] values = {"晨读", "语文", "数学", "自习", "周日上午", "周日晚上"};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }

        activity.findViewById(R.id.button2).performClick();
        // The result follows an HTTP round trip, so the install start is polled for rather than
        // read at once.
        Intent install = awaitStarted(activity);
        assertEquals(BLEActivityMi8Pro.class.getName(), install.getComponent().getClassName());
        assertEquals(activity.rpkPath, install.getStringExtra("filepath"));
        assertEquals("mi8pro", install.getStringExtra("deviceType"));

        Map<String, byte[]> app = unzip(Files.readAllBytes(new File(activity.rpkPath).toPath()));
        assertEquals("com.evdalio.kcb", JSON.parseObject(new String(app.get("manifest.json"), StandardCharsets.UTF_8)).getString("package"));
        // The days array is the text after "days: " up to the end of its line in the page script.
        JSONArray days = JSON.parseArray(replaced(app.get("pages/index/index.js"), "days: "));
        assertEquals(7, days.size());
        // Day 0 holds exactly these four keys, with the typed values.
        assertEquals(Map.of("PAM", "晨读", "AM", "语文", "PM", "数学", "NT", "自习"), days.getJSONObject(0).getInnerMap());
        assertEquals("周日上午", days.getJSONObject(6).getString("PAM"));
        assertEquals("周日晚上", days.getJSONObject(6).getString("NT"));

        // A fresh screen with the same intent shows field 28 filled, so typed values outlive the
        // activity instance.
        KcbActivityMi8Pro again = Robolectric.buildActivity(KcbActivityMi8Pro.class, intent).setup().get();
        assertEquals("周日晚上", ((EditText) again.findViewById(R.id.editText28)).getText().toString());
    }

    @Test
    public void scheduleRefusedByTheServerInstallsNothing() throws Exception {
        // With an empty projects folder the server refuses, and the screen reports this with a
        // retry toast.
        String url = startServer(tmp.newFolder("no-projects"));
        KcbActivityMi8Pro activity = Robolectric.buildActivity(KcbActivityMi8Pro.class, new Intent().putExtra("url", url)).setup().get();
        activity.findViewById(R.id.button2).performClick();
        await(() -> "制作失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // No rpk file is left, and no screen other than a permission request is started.
        assertFalse(new File(activity.rpkPath).exists());
        assertNull(startedWithComponent(activity));
    }

    // ---- PicsActivityMi8Pro, packed by the packer stand-in

    @Test
    public void albumComesBackAsQuickAppWithThePictures() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Gallery.dir = tmp.newFolder("gallery");
        // a is 40×60 red and b is 30×30 blue. Only a survives to be checked after scaling.
        png(new File(Gallery.dir, "a.jpg"), 40, 60, Color.RED);
        png(new File(Gallery.dir, "b.jpg"), 30, 30, Color.BLUE);
        String url = startServer(new File("stubs/standin/packer"));
        Intent intent = new Intent().putExtra("url", url).putExtra("limitMac", "AA:BB:CC:DD:EE:FF");
        PicsActivityMi8Pro activity = Robolectric.buildActivity(PicsActivityMi8Pro.class, intent).setup().get();

        activity.findViewById(R.id.button).performClick();
        Intent pick = started(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A two-item ClipData carries the multiple pick, and each URI resolves through Gallery.
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://gallery/a.jpg"));
        clip.addItem(new ClipData.Item(Uri.parse("content://gallery/b.jpg")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals(2, activity.gridAdapter.getCount());

        // Tapping b's cell and confirming removes it.
        GridView grid = activity.findViewById(R.id.gridView1);
        // Position 1 is b, the second picked item.
        grid.performItemClick(activity.gridAdapter.getView(1, null, grid), 1, 1);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定", dialog.positiveButton.getText().toString());
        dialog.positiveButton.performClick();
        assertEquals(1, activity.gridAdapter.getCount());

        // The size checked below, 600×900 from the 40×60 source (15 times each side, 2:3 kept), is
        // what the build gives with radioButton7 selected.
        activity.findViewById(R.id.radioButton7).performClick();
        activity.findViewById(R.id.button2).performClick();
        Intent install = awaitStarted(activity);
        assertEquals(BLEActivityMi8Pro.class.getName(), install.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:FF", install.getStringExtra("limitMac"));

        Map<String, byte[]> app = unzip(Files.readAllBytes(new File(activity.rpkPath).toPath()));
        assertEquals("com.evdalio.pics", JSON.parseObject(new String(app.get("manifest.json"), StandardCharsets.UTF_8)).getString("package"));
        // Stored pictures keep the source name with .png appended under common/diy, so b's absence
        // shows the removal reached the build.
        assertFalse(app.containsKey("common/diy/b.jpg.png"));
        byte[] png = app.get("common/diy/a.jpg.png");
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(600, bitmap.getWidth());
        assertEquals(900, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(300, 450));
        JSONArray pictures = JSON.parseArray(replaced(app.get("pages/index/index.js"), "pictures: "));
        // The page lists exactly the one kept picture with its scaled size.
        assertEquals(JSON.parseArray("[{\"name\":\"a.jpg.png\",\"w\":600,\"h\":900}]"), pictures);
    }

    @Test
    public void albumWithoutPicturesBuildsNothing() {
        PicsActivityMi8Pro activity = Robolectric.buildActivity(PicsActivityMi8Pro.class).setup().get();
        activity.findViewById(R.id.button2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请先选择一张图片", ShadowToast.getTextOfLatestToast());
        // With no picture chosen, building stops at the toast and writes nothing to binPath.
        assertFalse(new File(activity.binPath).exists());
    }

    /**
     * Port 0 lets the server take any free port, which is read back for the URL. The server is
     * kept in the field so tearDown can stop it.
     */
    private String startServer(File projects) throws Exception {
        server = new PackerServer(0, projects);
        server.start();
        return "http://127.0.0.1:" + server.getListeningPort() + "/pack";
    }

    /**
     * The next Intent the screen started, past the all-files access request.
     */
    private static Intent started(Activity activity) {
        Intent intent = startedWithComponent(activity);
        assertTrue(intent != null);
        return intent;
    }

    private static Intent startedWithComponent(Activity activity) {
        Intent intent;
        // Drains all-files access requests from the started queue. Returns the first other Intent,
        // or null once the queue is empty.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null
                && Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(intent.getAction())) {
        }
        return intent;
    }

    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // One-element array so the lambda can hand out the found Intent.
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = startedWithComponent(activity)) != null);
        return intent[0];
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        // Up to 500 rounds of a 20 ms sleep plus a main-looper idle, about 10 seconds, so
        // background work can post its result.
        for (int i = 0; i < 500 && !ok; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            ok = done.getAsBoolean();
        }
        // The latest toast in the failure message shows what the screen reported instead.
        assertTrue("latest toast " + ShadowToast.getTextOfLatestToast(), ok);
    }

    /**
     * The body of the face's file record named name: 24-bit body length, the name from +20, then
     * the body.
     */
    private static byte[] record(byte[] bin, String name) {
        byte[] key = name.getBytes(StandardCharsets.UTF_8);
        // The scan starts at 20 because a name sits 20 bytes into its record. A match counts only
        // when the byte 17 before it equals the name length, so the same text inside another body
        // is skipped.
        for (int i = 20; i + key.length <= bin.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(bin, i, i + key.length), key) && bin[i - 17] == key.length) {
                // The 24-bit length at the record start sizes the body that follows the name. For
                // lua/dic, the 7 name bytes are skipped before it.
                int length = ByteUtil.readInt24(bin, i - 20);
                return Arrays.copyOfRange(bin, i + key.length, i + key.length + length);
            }
        }
        throw new AssertionError("no record " + name);
    }

    /**
     * The text that the packer put after prefix in a page, up to the end of its line.
     */
    private static String replaced(byte[] page, String prefix) {
        String js = new String(page, StandardCharsets.UTF_8);
        // The prefix must occur and be followed by a newline. start is the first character after
        // the prefix.
        int start = js.indexOf(prefix) + prefix.length();
        return js.substring(start, js.indexOf('\n', start));
    }

    private static File zip(File file, Map<String, String> entries) throws Exception {
        // Map.of gives no fixed iteration order, so entry order in the zip can vary; readers look
        // entries up by name.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static Map<String, byte[]> unzip(byte[] data) throws Exception {
        Map<String, byte[]> out = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // readAllBytes stops at the end of the current entry, and a repeated name keeps
                // its last copy.
                out.put(e.getName(), in.readAllBytes());
            }
        }
        return out;
    }

    private static void png(File file, int w, int h, int color) throws Exception {
        Files.write(file.toPath(), DesignerStandin.png(w, h, color));
    }
}
