/*
 * Runs DesignActivityMi8 against the ConfigServer that DesignerStandin starts, which serves the
 * engine and page, and calls the WebViewInterfaceMi8 methods the page would call through plusApp,
 * checking the javascript: URLs the activity loads back. setUp waits for the engine page, closes
 * the start-up dialog and picks template pg1, so each test starts with a base page in place.
 * tearDown destroys the activity, stops the server and resets the static expectedCrc and
 * BaseUtil.DEVICE_TYPE, both shared with other tests. The waiting helpers come from
 * DesignActivityTest.
 */
package com.evdalio.ble.design;

import static com.evdalio.ble.design.DesignActivityTest.assertAlertAnswered;
import static com.evdalio.ble.design.DesignActivityTest.awaitDialog;
import static com.evdalio.ble.design.DesignActivityTest.awaitUrl;
import static com.evdalio.ble.design.DesignActivityTest.confirmCropSize;
import static com.evdalio.ble.design.DesignActivityTest.dataUrl;
import static com.evdalio.ble.design.DesignActivityTest.idle;
import static com.evdalio.ble.design.DesignActivityTest.lastStarted;
import static com.evdalio.ble.design.DesignActivityTest.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.evdalio.ble.BLEActivityMi8;
import com.evdalio.ble.Gallery;
import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.mi8wf.pack.ByteUtil;
import com.evdalio.mi8wf.util.BaseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.ble.support.Crc32Util;
import standin.ConfigServer;
import tech.dratera.watchface.R;

/**
 * The Band 8 designer against the config and engine stand-in, with the page's plusApp calls made
 * from here (Robolectric runs no JS).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignActivityMi8Test {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Captured per instance before setUp changes it, so tearDown restores the outside value.
     */
    private final int crc = BaseActivity.expectedCrc;
    private ConfigServer server;
    private ActivityController<DesignActivityMi8> controller;
    private DesignActivityMi8 activity;
    private WebViewInterfaceMi8 page;

    @Before
    public void setUp() throws Exception {
        BaseActivity.expectedCrc = Crc32Util.crc32(null);
        ShadowEnvironment.addExternalDir("sdcard");
        // Starts the server on a fresh folder, whose engine zip the corrupt-engine test later
        // truncates.
        server = DesignerStandin.start(tmp.newFolder("standin"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignActivityMi8.class)
                .putExtra("baseUrl", server.url());
        controller = Robolectric.buildActivity(DesignActivityMi8.class, intent).setup();
        activity = controller.get();
        // Waits for the first loaded URL starting with "http", which must be the mi8wf engine
        // page.
        assertEquals("http://localhost:13302/mi8wf/index.html", awaitUrl(activity, "http"));
        // Half a second after the engine the start-up window offers to open or import a project.
        idle(600);
        Dialog startUp = ShadowDialog.getLatestDialog();
        assertTrue(startUp.isShowing());
        assertEquals("导入工程", ((Button) startUp.findViewById(R.id.btn_download1)).getText().toString());
        // Cancelling the start-up dialog keeps it from being mistaken for the latest dialog in the
        // tests.
        startUp.findViewById(R.id.btn_cancel).performClick();
        // Takes the object registered as "plusApp" so tests can call the page's bridge methods
        // directly.
        page = (WebViewInterfaceMi8) shadowOf(webView(activity)).getJavascriptInterface("plusApp");
        // The page starts from a template of the engine's mi8wf.zip.
        page.setChoosePg("pg1");
        // Choosing pg1 makes the activity load setBasePg with selfBasePgFd; waiting for it ensures
        // the template's images folder exists before any test uses it.
        awaitUrl(activity, "javascript:setBasePg('selfBasePgFd')");
    }

    @After
    public void tearDown() {
        // The activity is torn down before the server stops.
        controller.pause().stop().destroy();
        server.stop();
        BaseActivity.expectedCrc = crc;
        BaseUtil.DEVICE_TYPE = BaseUtil.DEVICE_TYPE_MI8;
    }

    @Test
    public void makeWfsPacksTheFaceAndInstallGetsIt() throws Exception {
        // A minimal face: id "123456789", name "face" and one element using the "bg" image.
        page.makeWfs("{\"CODE\":{\"JSONCONFIG\":{\"id\":\"123456789\",\"name\":\"face\","
                + "\"elementsNormal\":[{\"type\":\"element\",\"image\":\"bg\"}]}}}");
        // The activity answers makeWfs with a script that asks the page to call
        // downloadPreviewImg, which is then called directly.
        assertTrue(awaitUrl(activity, "javascript:var result").contains("downloadPreviewImg"));
        // Sends a 336 x 480 preview as a data URL.
        page.downloadPreviewImg(dataUrl(336, 480));
        // Waits until the popup with btn_download3 appears, which happens after the bin is
        // written.
        Dialog popup = awaitDialog(R.id.btn_download3);

        String binPath = activity.httpServerBasePath + "/wf_design.bin";
        byte[] bin = Files.readAllBytes(new File(binPath).toPath());
        // The first four bytes are compared as they stand.
        assertArrayEquals(new byte[]{0x5A, (byte) 0xA5, 0x34, 0x12}, ByteUtil.readBytes(bin, 0, 4));
        // The id's nine ASCII bytes sit at offset 40 and the name's four UTF-8 bytes at offset
        // 104.
        assertEquals("123456789", new String(bin, 40, 9, StandardCharsets.US_ASCII));
        assertEquals("face", new String(bin, 104, 4, StandardCharsets.UTF_8));
        // The preview is scaled to the Band 8's 122 x 310.
        int preview = ByteUtil.readInt32(bin, 32);
        assertEquals(122, ByteUtil.readInt16(bin, preview + 4));
        assertEquals(310, ByteUtil.readInt16(bin, preview + 6));

        popup.findViewById(R.id.btn_install).performClick();
        // The install button must start BLEActivityMi8 with the bin's path and deviceType "mi8".
        Intent next = lastStarted(activity);
        assertEquals(BLEActivityMi8.class.getName(), next.getComponent().getClassName());
        assertEquals(binPath, next.getStringExtra("filepath"));
        assertEquals("mi8", next.getStringExtra("deviceType"));
    }

    @Test
    public void pageAlertIsAnswered() {
        assertAlertAnswered(activity);
    }

    @Test
    public void engineThatCannotBeUnzippedEndsInitWithToast() throws Exception {
        // The activity from setUp is destroyed first so a fresh one can start against the broken
        // engine.
        controller.pause().stop().destroy();
        File served = new File(tmp.getRoot(), "standin/engine8.zip");
        // Truncates the served engine8.zip to 50 bytes so it cannot be unzipped, and deletes the
        // copy the first run cached, forcing the new activity to download the broken file.
        Files.write(served.toPath(), Arrays.copyOf(Files.readAllBytes(served.toPath()), 50));
        File cached = new File(activity.getExternalFilesDir(null), "engine_tmp/engine8.zip");
        assertTrue(cached.delete());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignActivityMi8.class)
                .putExtra("baseUrl", server.url());
        controller = Robolectric.buildActivity(DesignActivityMi8.class, intent).setup();
        // Polls up to 600 times, 50 ms each, until a toast appears or the WebView loads something.
        for (int i = 0; i < 600 && ShadowToast.getTextOfLatestToast() == null
                && shadowOf(webView(controller.get())).getLastLoadedUrl() == null; i++) {
            idle(50);
        }
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(webView(controller.get())).getLastLoadedUrl());
        // A failed start removes the cached broken zip, so the next start downloads again.
        assertFalse(cached.exists());
    }

    @Test
    public void photoAskedForWithoutParamsIsSaved() throws Exception {
        // No "param" is given, so no crop path applies to this picture.
        page.selectAnaSavePic("{\"cb\":\"onPic\"}");
        pickPhoto();
        activity.findViewById(R.id.buttonNot).performClick();
        String cmd = awaitUrl(activity, "javascript:onPlusDone('onPic','");
        // The name lies between ",'" and the last "')"; for "javascript:onPlusDone('onPic','abc')"
        // it is "abc".
        String name = cmd.substring(cmd.indexOf(",'") + 2, cmd.lastIndexOf("')"));
        assertTrue(new File(activity.httpServerBasePath + "/mi8wf/selfBasePgFd/images/" + name + ".png").isFile());
    }

    @Test
    public void clearedCropSizeIsRefused() throws Exception {
        // With a path parameter the crop step asks for a size before saving.
        page.selectAnaSavePic("{\"cb\":\"onPic\",\"param\":{\"path\":\"bg\"}}");
        pickPhoto();
        // Leaves the second crop size empty, which must be refused with a toast while the crop
        // view stays visible.
        confirmCropSize(activity, "336", "");
        idle(0);
        assertEquals("请输入裁切尺寸", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cropImageView).getVisibility());
    }

    /** Answers the gallery that the page's picture request opened. */
    private void pickPhoto() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Gallery.dir = tmp.newFolder("gallery");
        Files.write(new File(Gallery.dir, "photo.png").toPath(), DesignerStandin.png(400, 800, 0xFF3060C0));
        // Delivers the picked photo against the picker intent that the page's request started.
        shadowOf(activity).receiveResult(lastStarted(activity), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/photo.png")));
        idle(100);
    }

    @Test
    public void changePicColorRecoloursOnlyInsideTheEngineFolder() throws Exception {
        String images = activity.httpServerBasePath + "/mi8wf/selfBasePgFd/images/";
        // On success the call returns the path, and pixel (1, 1) of bg.png turns green.
        assertEquals("bg", page.changePicColor("{\"color\":\"#00FF00\",\"path\":\"bg\"}"));
        assertEquals(0xFF00FF00, BitmapFactory.decodeFile(images + "bg.png").getPixel(1, 1));

        File outside = new File(activity.getExternalFilesDir(null), "outside.png");
        Files.write(outside.toPath(), DesignerStandin.png(4, 4, 0xFFFF0000));
        // A path climbing out with "../" returns "" and leaves the outside file red; no copy of it
        // appears in the images folder either.
        assertEquals("", page.changePicColor("{\"color\":\"#00FF00\",\"path\":\"../../../../outside\"}"));
        assertEquals(0xFFFF0000, BitmapFactory.decodeFile(outside.getPath()).getPixel(1, 1));
        assertFalse(new File(images, "outside.png").exists());
    }
}
