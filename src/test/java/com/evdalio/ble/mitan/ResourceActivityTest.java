/*
 * Runs ResourceActivity under Robolectric against a PreviewServer whose root, built in setUp,
 * holds resource/1024 with info.json, image.png and the versions v1.bin and v2.bin. The server URL
 * reaches the activity through the watchface.resourceUrl system property. tearDown clears that
 * property, stops the server and restores BaseActivity.expectedCrc. Tests start the screen with
 * start() and then poll with waitFor, because lists, images and toasts arrive asynchronously.
 */
package com.evdalio.ble.mitan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalio.ble.BLEActivityMi8BleNew;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.ble.support.Crc32Util;
import standin.PreviewServer;
import tech.dratera.watchface.R;

/**
 * ResourceActivity started with an id looks the resource up on the stand-in server, lists its
 * versions, and hands a tapped version's download to the install screen; an image it cannot load
 * is left out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final int crc = BaseActivity.expectedCrc;
    private PreviewServer server;
    /**
     * The bytes of v2.bin, compared with the file the install screen receives.
     */
    private final byte[] v2 = {2, 2, 2};

    @Before
    public void setUp() throws Exception {
        BaseActivity.expectedCrc = Crc32Util.crc32(null);
        ShadowEnvironment.addExternalDir("sdcard");
        // Creates resource/1024/versions; 1024 is the id the tests look up, and 77 has no folder.
        File dir = tmp.newFolder("resource", "1024", "versions");
        Files.write(new File(dir, "v1.bin").toPath(), new byte[]{1});
        Files.write(new File(dir, "v2.bin").toPath(), v2);
        Files.write(new File(dir.getParentFile(), "info.json").toPath(),
                "{\"title\":\"星空表盘\"}".getBytes(StandardCharsets.UTF_8));
        try (FileOutputStream out = new FileOutputStream(new File(dir.getParentFile(), "image.png"))) {
            // A 4 x 4 bitmap left fully transparent, enough for the image view to get a drawable.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server = new PreviewServer(tmp.getRoot());
        server.start();
        // Must be set before any activity starts, since it carries the server's base URL.
        System.setProperty("watchface.resourceUrl", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("watchface.resourceUrl");
        server.stop();
        BaseActivity.expectedCrc = crc;
    }

    @Test
    public void versionsOfTheIdAreListedAndTappedOneGoesToInstall() throws Exception {
        ResourceActivity activity = start("1024");
        ListView list = activity.findViewById(R.id.deviceList);
        // Waits until both versions are listed and the image view has a drawable.
        waitFor(() -> list.getAdapter().getCount() == 2 && ((ImageView) activity.findViewById(R.id.imageView4)).getDrawable() != null);
        assertEquals("星空表盘", ((TextView) activity.findViewById(R.id.textView9)).getText().toString());
        // Has Robolectric lay out the adapter's rows so getChildAt returns views.
        shadowOf(list).populateItems();
        assertEquals("v1.bin", ((TextView) list.getChildAt(0).findViewById(R.id.textViewSimple)).getText().toString());

        // Taps the second row, v2.bin; the activity then starts the install screen with resourceID
        // and a filepath holding the downloaded bytes.
        list.getChildAt(1).performClick();
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(BLEActivityMi8BleNew.class.getName(), started[0].getComponent().getClassName());
        assertEquals("1024", started[0].getStringExtra("resourceID"));
        assertArrayEquals(v2, Files.readAllBytes(new File(started[0].getStringExtra("filepath")).toPath()));
    }

    @Test
    public void versionAddedOffTheMainThreadKeepsTheListLayingOut() throws Exception {
        ResourceActivity activity = start("1024");
        ListView list = activity.findViewById(R.id.deviceList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Adds a third entry from a worker thread; join makes sure the add is done before the
        // layout pass.
        Thread worker = new Thread(() -> activity.versionList.addDeviceEntry(new AppInfo(0, "v3.bin"), true));
        worker.start();
        worker.join();

        // Forces a layout pass at 120 x 240 after the off-thread add; the test passes only if this
        // does not throw and the count reaches 3.
        list.requestLayout();
        list.layout(0, 0, 120, 240);
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void unknownIdIsReported() throws Exception {
        // Id 77 has no folder, so the activity shows the expected toast, leaves the title empty
        // and lists nothing.
        ResourceActivity activity = start("77");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("资源不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) activity.findViewById(R.id.textView9)).getText().toString());
        assertEquals(0, ((ListView) activity.findViewById(R.id.deviceList)).getAdapter().getCount());
    }

    @Test
    public void anImageThatCannotBeLoadedIsLeftOut() throws Exception {
        // Collects exceptions that escape any thread through the default handler, so a thread
        // dying on the failed load shows up here.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // none.png does not exist on the server.
            start("1024").loadImage(server.url() + "none.png");
            // A fixed half second for the load to fail, since no state change signals it.
            Thread.sleep(500);
            assertEquals(List.of(), crashes);
        } finally {
            // Restores the previous handler even if the assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    private ResourceActivity start(String rsId) {
        // rsId is the id looked up; token and check are the other extras the screen is started
        // with.
        Intent intent = new Intent().putExtra("token", "t1").putExtra("check", "1").putExtra("rsId", rsId);
        ResourceActivity activity = Robolectric.buildActivity(ResourceActivity.class, intent).setup().get();
        // versionList must already exist when setup() returns.
        assertNotNull(activity.versionList);
        return activity;
    }

    /**
     * Up to 500 rounds: runs the main looper, checks, and sleeps 10 ms if not done, about 5
     * seconds in total; it fails through assertTrue if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 500 && !ok; i++) {
            ShadowLooper.idleMainLooper();
            ok = done.getAsBoolean();
            Thread.sleep(ok ? 0 : 10);
        }
        assertTrue(ok);
    }
}
