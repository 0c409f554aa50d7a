/*
 * Drives PictureActivity through a gallery pick, the build button and the hand-off to the install
 * screen, then opens the package it wrote and checks its contents. BaseActivity.expectedCrc is
 * static and shared with other test classes, so it is swapped before each test and restored after.
 * The image converter is started once for the class, on the port of FileTransferClient.UPLOAD_URL,
 * so the activity's uploads reach it. The build finishes asynchronously, so the first test polls
 * for the next started activity.
 */
package com.evdalio.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.design.DesignerStandin;
import com.evdalio.ble.device.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.BindException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import app.ble.support.AppPackageParser;
import app.ble.support.Crc32Util;
import app.ble.support.FileTransferClient;
import fi.iki.elonen.NanoHTTPD;
import standin.ImageConvertServer;
import tech.dratera.watchface.R;

/**
 * The picture maker: gallery pictures, each sized and converted by the image-conversion server,
 * packed into picture.bin and handed to the Bluetooth install screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureActivityTest {

    /**
     * Gives each test a fresh folder for the gallery's files, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds the static expected checksum seen before each test so restoreCrc can put it back;
     * without that, later test classes would inherit the altered value.
     */
    private int savedCrc;

    /**
     * Starts the converter once for the test run, where watchface.uploadUrl (pom.xml) points UPLOAD_URL.
     */
    @BeforeClass
    public static void startConverter() throws Exception {
        try {
            // The port is taken from UPLOAD_URL so the activity's requests land here; the second
            // argument true starts the server as a daemon, so it does not keep the JVM alive after
            // the run.
            new ImageConvertServer(URI.create(FileTransferClient.UPLOAD_URL).getPort()).start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (BindException alreadyServing) {
            // started by an earlier test of this run
        }
    }

    @Before
    public void passCrcCheck() {
        savedCrc = BaseActivity.expectedCrc;
        // With expectedCrc set to Crc32Util.crc32(null), BaseActivity's asset check passes here
        // and the activity does not finish in onCreate, as StartTest's two check tests show.
        BaseActivity.expectedCrc = Crc32Util.crc32(null);
    }

    @After
    public void restoreCrc() {
        BaseActivity.expectedCrc = savedCrc;
    }

    /** The PNG's size, and the picked picture's colour at its centre. */
    private static void assertPng(byte[] png, int width, int height, int colour) throws Exception {
        // ImageIO decodes the packed bytes; if they are not a readable image it returns null, and
        // the next line fails with a NullPointerException.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
        // Colours are compared as hex strings so a failure prints readable ARGB; getRGB includes
        // alpha, so an opaque red centre must read "ffff0000".
        assertEquals(Integer.toHexString(colour), Integer.toHexString(image.getRGB(width / 2, height / 2)));
    }

    /** A picture of one colour in the gallery's folder. */
    private static void picture(String name, int width, int height, int colour) throws Exception {
        // Gallery.dir must be set before this runs; the bytes are PNG whatever the extension, so
        // "beach.jpg" holds PNG data under a .jpg name.
        Files.write(new File(Gallery.dir, name).toPath(), DesignerStandin.png(width, height, colour));
    }

    @Test
    public void twoPicturesArePackedAndHandedToInstall() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        Gallery.dir = tmp.newFolder("gallery");
        // One landscape (300 x 200) and one portrait (120 x 260) source both come out as 192 x 480
        // and 80 x 80 below, so the output size does not follow the source shape.
        picture("beach.jpg", 300, 200, Color.RED);
        picture("cat.png", 120, 260, Color.GREEN);
        // A multi-select result: the first URI is the ClipData's first item and the second is
        // added after it; this order gives the 0 and 1 indices in the package.
        ClipData picked = ClipData.newRawUri("", Uri.parse("content://test.gallery/beach.jpg"));
        picked.addItem(new ClipData.Item(Uri.parse("content://test.gallery/cat.png")));
        // limitMac goes in on the start intent and must reach the install screen unchanged.
        Intent start = new Intent().putExtra("limitMac", "AA:BB:CC:DD:EE:FF");
        PictureActivity activity = Robolectric.buildActivity(PictureActivity.class, start).setup().get();

        activity.findViewById(R.id.button).performClick();
        // The picker intent is captured so the result can be delivered back against that same
        // request.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        Intent result = new Intent();
        result.setClipData(picked);
        // Delivering RESULT_OK with the ClipData fills the activity's selection; without it
        // button2 takes the empty path checked in noPictureChosenBuildsNothing.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        activity.findViewById(R.id.button2).performClick();
        Intent next = null;
        // Polls for up to 30 seconds, every 50 ms, running posted main-thread work each time so
        // the activity's completion callback can start the next screen; if nothing starts, next
        // stays null and the first assertion below throws.
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(BLEActivityMi7.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.outputPath, next.getStringExtra("filepath"));
        assertEquals("AA:BB:CC:DD:EE:FF", next.getStringExtra("limitMac"));
        // The key list is compared as one string, so it checks both the entry names and the order
        // the returned map yields them in.
        Map<String, byte[]> entries = EBookActivityTest.unzip(new File(activity.outputPath));
        assertEquals("[app.json, assets/images.txt, assets/pic/0.png, assets/pic/1.png, assets/pic/p0.png, assets/pic/p1.png]",
                entries.keySet().toString());
        // Each picked picture yields a 192 x 480 full image and an 80 x 80 "p" image, numbered by
        // pick order and keeping the source colour at the centre.
        assertPng(entries.get("assets/pic/0.png"), 192, 480, Color.RED);
        assertPng(entries.get("assets/pic/p0.png"), 80, 80, Color.RED);
        assertPng(entries.get("assets/pic/1.png"), 192, 480, Color.GREEN);
        assertPng(entries.get("assets/pic/p1.png"), 80, 80, Color.GREEN);
        AppInfo app = AppPackageParser.parseAppInfo(activity.outputPath);
        assertEquals("相册", app.title);
        assertEquals(30203, app.type);
        byte[] images = entries.get("assets/images.txt");
        // images.txt must begin with the bytes FF FE, the UTF-16 little-endian byte-order mark;
        // the text is then decoded from offset 2 as UTF-16LE.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFE}, Arrays.copyOf(images, 2));
        // Both sides are parsed as JSON so spacing and key order do not matter; each entry ties
        // the picked file's name to its 80 x 80 image (src) and its full image (rsrc).
        assertEquals(JSON.parseArray("[{\"name\":\"beach.jpg\",\"src\":\"pic/p0.png\",\"rsrc\":\"pic/0.png\"},"
                        + "{\"name\":\"cat.png\",\"src\":\"pic/p1.png\",\"rsrc\":\"pic/1.png\"}]"),
                JSON.parseArray(new String(images, 2, images.length - 2, StandardCharsets.UTF_16LE)));
    }

    @Test
    public void noPictureChosenBuildsNothing() {
        // Started with no extras and nothing picked, so the selection is empty.
        PictureActivity activity = Robolectric.buildActivity(PictureActivity.class).setup().get();

        activity.findViewById(R.id.button2).performClick();
        // Running the main looper lets any posted toast be shown before it is read.
        ShadowLooper.idleMainLooper();

        assertEquals("请先选择一张图片", ShadowToast.getTextOfLatestToast());
        // outputPath is set even when nothing is built; its absence shows no package was written.
        assertFalse(new File(activity.outputPath).exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
