/*
 * Serves a project folder with PreviewServer from the temporary root and starts PreviewActivity
 * with the project as JSON in the "data" extra. setUp writes a review zip (a mark.json with one
 * button and a home scene holding one subpage, plus a green and a red image) and a resource file,
 * then records their URLs and MD5 sums in the ProjectInfo. The activity fetches and checks these
 * asynchronously, so tests poll with waitFor while running the main looper. The static expectedCrc
 * is replaced for each test and restored in tearDown, after the server stops.
 */
package com.evdalio.ble.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdalio.ble.BLEActivity;
import com.longsh.optionframelibrary.OptionBottomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.ble.support.Crc32Util;
import app.ble.support.Md5Utils;
import app.scene.ProjectInfo;
import standin.PreviewServer;
import tech.dratera.watchface.R;

/**
 * PreviewActivity with a project on the stand-in server: the review zip is fetched, checked and
 * its scenes played; the option dialog jumps to a button's scene; stepButton fetches the resource
 * file for the install screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Captured when the instance is built, before setUp changes it, so tearDown restores the value
     * from outside this test.
     */
    private final int crc = BaseActivity.expectedCrc;
    private PreviewServer server;
    private ProjectInfo project;
    /**
     * Resource bytes that the install screen's file must match byte for byte.
     */
    private final byte[] res = {7, 7, 1, 2, 3};

    @Before
    public void setUp() throws Exception {
        BaseActivity.expectedCrc = Crc32Util.crc32(null);
        // Registers an external storage directory named "sdcard" for the activity's file use under
        // Robolectric.
        ShadowEnvironment.addExternalDir("sdcard");
        File p1 = tmp.newFolder("p1");
        // The button's "click" names scene "1", the subpage; its "time" of 3000 ms matches the
        // three seconds the test idles before scene "0" is back.
        String mark = "{\"setting\":{},\"buttons\":[{\"name\":\"心率\",\"click\":\"1\",\"time\":3000}],"
                + "\"scens\":[{\"id\":\"0\",\"images\":[{\"x\":0,\"y\":0,\"name\":\"home\"}],"
                + "\"subpage\":[{\"id\":\"1\",\"images\":[{\"x\":0,\"y\":0,\"name\":\"heart\"}]}]}]}";
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(p1, "review.zip")))) {
            put(zip, "mark.json", mark.getBytes("UTF-8"));
            // Home is solid green and heart solid red, so the centre pixel of a drawn frame tells
            // which scene is showing.
            put(zip, "res/home.png", png(0xFF00FF00));
            put(zip, "res/heart.png", png(0xFFFF0000));
        }
        Files.write(new File(p1, "res.res").toPath(), res);
        // The server's root is the temporary root, so "p1/review.zip" under its URL is the zip
        // written above.
        server = new PreviewServer(tmp.getRoot());
        server.start();
        project = new ProjectInfo();
        project.setProjectId("p1");
        project.setModel("mi4");
        project.setName("跑步");
        project.setReviewUrl(server.url() + "p1/review.zip");
        // The digest comes from the written file; reviewWithWrongMd5IsRefused replaces it to force
        // a mismatch.
        project.setReviewMd5(Md5Utils.md5OfFile(new File(p1, "review.zip").getPath()));
        project.setResUrl(server.url() + "p1/res.res");
        project.setResMd5(Md5Utils.md5OfFile(new File(p1, "res.res").getPath()));
    }

    @After
    public void tearDown() {
        server.stop();
        BaseActivity.expectedCrc = crc;
    }

    @Test
    public void previewPlaysScenesJumpsAndHandsResourceToInstall() throws Exception {
        PreviewActivity activity = start();
        // In the passing tests renderer is set only after the zip has been fetched and loaded; in
        // the wrong-MD5 test it stays null.
        waitFor(() -> activity.previewView.renderer != null);

        assertEquals("名称：跑步", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        assertEquals(0xFF00FF00, pixel(activity));

        // Opens the option dialog, whose first item is the button name from mark.json.
        activity.findViewById(R.id.eventBtn).performClick();
        OptionBottomDialog dialog = (OptionBottomDialog) ShadowDialog.getLatestDialog();
        assertEquals("心率", dialog.listView.getAdapter().getItem(0));
        // Clicking item 0 switches the renderer to the button's scene "1", so the centre turns
        // red.
        dialog.listView.performItemClick(null, 0, 0);
        assertEquals("1", activity.previewView.renderer.currentScene);
        assertEquals(0xFFFF0000, pixel(activity));
        // idleFor advances the main looper's clock by three seconds and runs what falls due,
        // including the button's 3000 ms return to scene "0".
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0", activity.previewView.renderer.currentScene);

        activity.findViewById(R.id.stepButton).performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled, since the resource
        // download starts the install screen asynchronously.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(BLEActivity.class.getName(), started[0].getComponent().getClassName());
        assertArrayEquals(res, Files.readAllBytes(new File(started[0].getStringExtra("filepath")).toPath()));
    }

    @Test
    public void reviewWithWrongMd5IsRefused() throws Exception {
        // Any digest other than the file's own makes the check fail after download.
        project.setReviewMd5("00000000000000000000000000000000");
        PreviewActivity activity = start();
        // The activity finishes once the check fails; idling afterwards lets the toast be shown
        // before it is read.
        waitFor(activity::isFinishing);
        ShadowLooper.idleMainLooper();
        assertEquals("资源下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, activity.previewView.renderer);
    }

    @Test
    public void previewStopsRedrawingWhenTheScreenCloses() throws Exception {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putExtra("data", JSON.toJSONString(project))).setup();
        waitFor(() -> controller.get().previewView.renderer != null);
        // The preview's handler is taken before destroy so its queue can be inspected afterwards.
        Handler redraws = controller.get().previewView.handler;
        controller.pause().stop().destroy();
        // Nothing may stay queued after destroy; a preview that kept posting redraws would leave
        // messages here.
        assertFalse(redraws.hasMessagesOrCallbacks());
    }

    private PreviewActivity start() {
        Intent intent = new Intent().putExtra("data", JSON.toJSONString(project)).putExtra("donation", "true");
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    private static int pixel(PreviewActivity activity) {
        // The frame is the images' own size, 120 x 240, and (60, 120) is its centre.
        Bitmap frame = Bitmap.createBitmap(120, 240, Bitmap.Config.ARGB_8888);
        activity.previewView.draw(new Canvas(frame));
        return frame.getPixel(60, 120);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // Up to 500 rounds of idling and 10 ms sleeps, about five seconds of sleep; once the
        // condition holds the loop stops and the assertion passes.
        for (int i = 0; i < 500 && !ok; i++) {
            ShadowLooper.idleMainLooper();
            ok = done.getAsBoolean();
            Thread.sleep(ok ? 0 : 10);
        }
        assertTrue(ok);
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(120, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and the colour survives exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
