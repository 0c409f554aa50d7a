/*
 * Tests EBookActivity. Text books are added through the file picker with pick, packed by the
 * second button into the zip at binPath, and handed to BLEActivityMi7 with that path and limitMac
 * on the next press of the same button. The button's label tells which of the two actions comes
 * next. unzip and unicode rebuild the entries and the expected text bytes for comparison.
 * expectedCrc is swapped around each test as in the other screen tests.
 */
package com.evdalio.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioGroup;

import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.device.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.ble.support.AppPackageParser;
import app.ble.support.Crc32Util;
import tech.dratera.watchface.R;

/**
 * The e-book maker: books picked through the file picker, packed from the template into
 * ebook.bin, then handed to the Bluetooth install screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EBookActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds the static's value from before the test, so restoreCrc can put it back.
     */
    private int savedCrc;

    @Before
    public void passCrcCheck() {
        savedCrc = BaseActivity.expectedCrc;
        BaseActivity.expectedCrc = Crc32Util.crc32(null);
    }

    @After
    public void restoreCrc() {
        BaseActivity.expectedCrc = savedCrc;
    }

    /** Clicks the select button and answers the picker with the given file. */
    static void pick(Activity activity, File file) {
        // The select button opens the picker for a result; the answer mirrors its shape, and
        // idling lets the toasts and list updates posted to the main looper run.
        activity.findViewById(R.id.button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putStringArrayListExtra("paths",
                new ArrayList<>(Collections.singletonList(file.getPath()))).putExtra("path", file.getPath());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }

    /** The zip's entries and their bytes, by name. */
    static Map<String, byte[]> unzip(File zip) throws Exception {
        // A TreeMap sorts the names, so keySet prints in a fixed order for the comparison.
        Map<String, byte[]> entries = new TreeMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads the current entry only; getNextEntry then moves on to the next one.
                in.transferTo(out);
                entries.put(entry.getName(), out.toByteArray());
            }
        }
        return entries;
    }

    /** UTF-16LE after the byte-order mark FF FE, as the band reads its text files. */
    static byte[] unicode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(0xFE);
        // After the mark FF FE, "ab" becomes 61 00 62 00.
        out.writeBytes(text.getBytes(StandardCharsets.UTF_16LE));
        return out.toByteArray();
    }

    @Test
    public void twoBooksArePackedAndHandedToInstall() throws Exception {
        File first = tmp.newFile("santi.txt");
        // The first book is GBK-encoded Chinese and the second UTF-8, so the packer has to read
        // both and write them in one form.
        Files.write(first.toPath(), "第一章 晨读\n今天天气晴朗，我们在公园里散步。".getBytes(Charset.forName("GBK")));
        File second = tmp.newFile("notes.txt");
        Files.write(second.toPath(), "Chapter one: plain notes".getBytes(StandardCharsets.UTF_8));
        Intent start = new Intent().putExtra("limitMac", "AA:BB:CC:DD:EE:FF");
        EBookActivity activity = Robolectric.buildActivity(EBookActivity.class, start).setup().get();

        pick(activity, first);
        pick(activity, second);
        Button install = activity.findViewById(R.id.button2);
        // The first press packs; the label then changes to the install text.
        install.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("安装小程序", install.getText().toString());
        Map<String, byte[]> entries = unzip(new File(activity.binPath));
        // app.json, one asset for each book, and pages.txt listing the books in pick order.
        assertEquals("[app.json, assets/notes.txt, assets/pages.txt, assets/santi.txt]", entries.keySet().toString());
        assertArrayEquals(unicode("santi.txt,notes.txt"), entries.get("assets/pages.txt"));
        // The line break comes back as the platform's separator.
        assertArrayEquals(unicode("第一章 晨读" + System.lineSeparator() + "今天天气晴朗，我们在公园里散步。"),
                entries.get("assets/santi.txt"));
        assertArrayEquals(unicode("Chapter one: plain notes"), entries.get("assets/notes.txt"));
        // Parsing the package back gives the title and the type 30201 the packer set.
        AppInfo app = AppPackageParser.parseAppInfo(activity.binPath);
        assertEquals("电子书", app.title);
        assertEquals(30201, app.type);

        // The second press starts BLEActivityMi7 with the package path and the limitMac the screen
        // received.
        install.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BLEActivityMi7.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.binPath, next.getStringExtra("filepath"));
        assertEquals("AA:BB:CC:DD:EE:FF", next.getStringExtra("limitMac"));
    }

    @Test
    public void bookTypeChosenAfterPackingIsPackedBeforeInstall() throws Exception {
        File book = tmp.newFile("book.txt");
        Files.write(book.toPath(), "text".getBytes(StandardCharsets.UTF_8));
        EBookActivity activity = Robolectric.buildActivity(EBookActivity.class).setup().get();
        pick(activity, book);
        Button install = activity.findViewById(R.id.button2);
        install.performClick();
        shadowOf(activity).clearNextStartedActivities();

        ((RadioGroup) activity.findViewById(R.id.radioGroup)).check(R.id.radioButton2);
        assertEquals("制作小程序包", install.getText().toString());
        // This press repacks instead of installing: no activity starts, bookType becomes "2" and
        // the label returns to install.
        install.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("2", activity.bookType);
        assertEquals("安装小程序", install.getText().toString());
    }

    @Test
    public void otherFilesAndRepeatedBooksAreRefused() throws Exception {
        File book = tmp.newFile("book.txt");
        Files.write(book.toPath(), "text".getBytes(StandardCharsets.UTF_8));
        // Contains .TXT but ends in .png, and is refused.
        File picture = tmp.newFile("book.TXT.png");
        EBookActivity activity = Robolectric.buildActivity(EBookActivity.class).setup().get();

        pick(activity, picture);
        assertEquals("请选择.txt文件", ShadowToast.getTextOfLatestToast());
        pick(activity, book);
        pick(activity, book);
        // The second pick of the same path is refused with a toast.
        assertEquals("已选择过该文件", ShadowToast.getTextOfLatestToast());

        // Only the one book is kept, with a single row in the list.
        assertEquals(Collections.singletonList(book.getPath()), activity.selectedPaths);
        assertEquals(1, activity.fileAdapter.getCount());
    }
}
