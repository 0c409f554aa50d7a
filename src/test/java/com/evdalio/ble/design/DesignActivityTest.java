/*
 * Drives DesignActivity under Robolectric against a ConfigServer that DesignerStandin fills. It
 * calls the page's plusApp bridge methods directly and watches the WebView's last loaded URL for
 * the activity's replies. Each test opens the screen through open(), which stores the controller
 * so tearDown can pause, stop and destroy the activity before the server stops. setUp replaces the
 * static BaseActivity.expectedCrc, and tearDown puts back the value held in the crc field even
 * when a test fails. Because replies arrive asynchronously, awaitUrl, awaitDialog and idle
 * alternate real sleeps with main-looper idling.
 */
package com.evdalio.ble.design;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdalio.ble.BLEActivity;
import com.evdalio.ble.Gallery;
import com.evdalio.ble.activity.BaseActivity;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import app.ble.support.Crc32Util;
import standin.ConfigServer;
import tech.dratera.watchface.R;

/**
 * The Band 7 designer against the config and engine stand-in, with the page's plusApp calls made
 * from here (Robolectric runs no JS).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read when JUnit builds the instance, before setUp overwrites the static; JUnit builds a
     * fresh instance for each test, so this always holds the value from before that test.
     */
    private final int crc = BaseActivity.expectedCrc;
    private ConfigServer server;
    private ActivityController<DesignActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Sets the CRC that BaseActivity compares against to Crc32Util.crc32(null) for the length
        // of the test.
        BaseActivity.expectedCrc = Crc32Util.crc32(null);
        // Gives Robolectric an external storage directory, which the activity and the engine-cache
        // test use through getExternalFilesDir.
        ShadowEnvironment.addExternalDir("sdcard");
        // Each test gets its own server folder under the TemporaryFolder, which JUnit deletes
        // after the test.
        server = DesignerStandin.start(tmp.newFolder("standin"));
    }

    @After
    public void tearDown() {
        // Only open() sets controller, so it stays null if a test fails before opening the screen.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        BaseActivity.expectedCrc = crc;
    }

    @Test
    public void engineIsDownloadedUnzippedAndServed() throws Exception {
        // The activity reads the config at server.url(), downloads engine7.zip, unpacks it and
        // loads it from its own HTTP server on port 13302; the first http URL the WebView loads is
        // that index.
        DesignActivity activity = open(server.url());
        assertEquals("http://localhost:13302/index.html", awaitUrl(activity, "http"));
        // wf1_view.zip holds wf1.png, so preview archives are unpacked under previews/ in the
        // served folder.
        assertTrue(new File(activity.httpServerBasePath, "previews/wf1.png").isFile());
        // An empty argument still yields text that names the face's package archive wf1_pg.zip.
        assertTrue(bridge(activity).getConfigs("").contains("wf1_pg.zip"));

        assertEquals("<html><canvas id=\"canvas\"></canvas></html>", get("http://127.0.0.1:13302/index.html"));
        // The downloaded archives lie beside the served folder, not in it.
        assertTrue(new File(activity.httpServerBasePath, "../engine_tmp/engine7.zip").isFile());
        // Asking for the archive through a .. path above the served root must give 404, although
        // the file does exist at that spot.
        HttpURLConnection outside = (HttpURLConnection) new URL("http://127.0.0.1:13302/../engine_tmp/engine7.zip").openConnection();
        assertEquals(404, outside.getResponseCode());
    }

    @Test
    public void configThatCannotBeFetchedEndsInitWithToast() throws Exception {
        // The missing/ prefix holds no config on the server, so the first fetch fails.
        DesignActivity activity = open(server.url() + "missing/");
        // Polls up to 600 times at 50 ms each, about 30 seconds, and stops as soon as the expected
        // toast appears.
        for (int i = 0; i < 600 && !"初始化失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle(50);
        }
        assertEquals("初始化失败", ShadowToast.getTextOfLatestToast());
        // Init fails before anything reaches the WebView, so no URL was ever loaded.
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void pickedPhotoIsCroppedToTheChosenSizeAndSavedAsPng() throws Exception {
        DesignActivity activity = open(server.url());
        awaitUrl(activity, "http");
        // Callback name onPic with bgflag 1; the activity answers by starting a pick intent, which
        // lastStarted reads next.
        bridge(activity).selectAnaSavePic("{\"cb\":\"onPic\",\"param\":{\"bgflag\":\"1\"}}");
        Intent pick = lastStarted(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Gallery.dir = tmp.newFolder("gallery");
        // A 400 x 800 photo of one solid colour, so any crop keeps that colour at every pixel,
        // which the centre-pixel check relies on.
        Files.write(new File(Gallery.dir, "photo.png").toPath(), DesignerStandin.png(400, 800, 0xFF3060C0));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/photo.png")));
        // Gives background work 100 ms of real time and then runs the main looper over the same
        // span, so the crop view can show.
        idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cropImageView).getVisibility());

        // The size dialog offers the band's 192 x 490.
        activity.findViewById(R.id.buttonBl).performClick();
        // Confirms the size dialog without editing it, so its prefilled 192 x 490 applies.
        ShadowDialog.getLatestDialog().findViewById(R.id.failure_ok).performClick();
        // The crop button saves the crop and reports it to the page through onPlusDone, with a
        // name under img_design_tmp/.
        activity.findViewById(R.id.button).performClick();
        String cmd = awaitUrl(activity, "javascript:onPlusDone('onPic','img_design_tmp/");
        // Takes the text between ,' and the final '); for example,
        // javascript:onPlusDone('onPic','img_design_tmp/a.png') gives img_design_tmp/a.png, a path
        // relative to watchface/assets.
        String name = cmd.substring(cmd.indexOf(",'") + 2, cmd.lastIndexOf("')"));
        File saved = new File(activity.httpServerBasePath + "/watchface/assets/" + name);
        byte[] png = Files.readAllBytes(saved.toPath());
        // Bytes 1 to 3 of any PNG file are the ASCII letters PNG in the format's fixed signature.
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(192, bitmap.getWidth());
        assertEquals(490, bitmap.getHeight());
        // (96, 245) is the centre of a 192 x 490 image, and because the photo is solid it must
        // still hold the source colour.
        assertEquals(0xFF3060C0, bitmap.getPixel(96, 245));
        // After the crop, the WebView is visible again.
        assertEquals(View.VISIBLE, webView(activity).getVisibility());
    }

    @Test
    public void makeWfsZipsTheFilledTemplateAndInstallGetsIt() throws Exception {
        DesignActivity activity = open(server.url());
        awaitUrl(activity, "http");
        WebViewInterface page = bridge(activity);
        // Switches the base face to wf1; the reply onPlusDone('onPg','wf1') comes after wf1.zip is
        // unpacked, and its assets/bg.png then lies under watchface/assets.
        page.changeBasePg("{\"cb\":\"onPg\",\"param\":{\"id\":\"wf1\"}}");
        assertEquals("javascript:onPlusDone('onPg','wf1')", awaitUrl(activity, "javascript:onPlusDone"));
        assertTrue(new File(activity.httpServerBasePath, "watchface/assets/bg.png").isFile());

        // APPID and the CODE map fill the package template: COLOR1 in index.js becomes #FF0000,
        // and appId in app.json becomes the number 123.
        page.makeWfs("{\"APPID\":\"123\",\"CODE\":{\"COLOR1\":\"#FF0000\"}}");
        // The activity then runs a javascript:var result script that calls downloadPreviewImg; the
        // next line plays the page's part.
        assertTrue(awaitUrl(activity, "javascript:var result").contains("downloadPreviewImg"));
        // Hands back a 192 x 490 PNG as a base64 data URL, after which the package is written and
        // a popup with the install button shows.
        page.downloadPreviewImg(dataUrl(192, 490));
        Dialog popup = awaitDialog(R.id.btn_install);

        // designBinPath is a zip, and the template's index.js in it shows the substitution.
        try (ZipFile bin = new ZipFile(activity.designBinPath)) {
            assertEquals("var color = '#FF0000';", text(bin, "watchface/192x490_s_l66/index.js"));
            assertTrue(text(bin, "app.json").contains("\"appId\":123"));
        }
        // wf_design.bin also exists in the served folder.
        assertTrue(new File(activity.httpServerBasePath, "wf_design.bin").isFile());

        // Install starts BLEActivity with designBinPath as the filepath extra.
        popup.findViewById(R.id.btn_install).performClick();
        Intent next = lastStarted(activity);
        assertEquals(BLEActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.designBinPath, next.getStringExtra("filepath"));
    }

    @Test
    public void pageAlertIsAnswered() throws Exception {
        assertAlertAnswered(open(server.url()));
    }

    /** The page's alert() returns only once its JsResult is answered. */
    static void assertAlertAnswered(Activity activity) {
        // A one-element array so the lambda can set it.
        boolean[] answered = {false};
        // Any completion of the result, confirm or cancel, sets the flag.
        JsResult result = new JsResult(r -> answered[0] = true);
        // onJsAlert must return true, meaning the client takes the alert, and it must complete the
        // result before returning, since the flag is checked right after.
        assertTrue(shadowOf(webView(activity)).getWebChromeClient().onJsAlert(webView(activity), "", "saved", result));
        assertTrue(answered[0]);
    }

    @Test
    public void corruptCachedEngineIsFetchedAgain() throws Exception {
        // The cached engine archive under getExternalFilesDir, which needs the external directory
        // that setUp registers.
        File cached = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "engine_tmp/engine7.zip");
        cached.getParentFile().mkdirs();
        byte[] engine = Files.readAllBytes(new File(tmp.getRoot(), "standin/engine7.zip").toPath());
        // Only the first 50 bytes of the real archive, a truncated zip the activity must replace.
        Files.write(cached.toPath(), Arrays.copyOf(engine, 50));
        DesignActivity activity = open(server.url());
        assertEquals("http://localhost:13302/index.html", awaitUrl(activity, "http"));
        // The cache ends up byte for byte equal to the server's archive, so it was downloaded
        // again.
        assertArrayEquals(engine, Files.readAllBytes(cached.toPath()));
    }

    @Test
    public void clearedCropSizeIsRefused() throws Exception {
        DesignActivity activity = pickPhoto();
        // Empty width with a valid height must be refused with a toast, while the crop view stays
        // up.
        confirmCropSize(activity, "", "490");
        // idle(0) runs only the main-looper tasks already due, enough to post the toast from the
        // click.
        idle(0);
        assertEquals("请输入裁切尺寸", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cropImageView).getVisibility());
    }

    @Test
    public void freeCropAfterFixedCropKeepsNoOldSize() throws Exception {
        // Crops once at a fixed 100 x 200, then picks again and crops without the size dialog; the
        // second image must not keep 100 x 200.
        DesignActivity activity = pickPhoto();
        confirmCropSize(activity, "100", "200");
        activity.findViewById(R.id.button).performClick();
        // Waits for the first crop's reply before the second pick starts.
        awaitUrl(activity, "javascript:onPlusDone");

        pick(activity);
        activity.findViewById(R.id.button).performClick();
        String cmd = shadowOf(webView(activity)).getLastLoadedUrl();
        String name = cmd.substring(cmd.indexOf(",'") + 2, cmd.lastIndexOf("')"));
        Bitmap bitmap = BitmapFactory.decodeFile(activity.httpServerBasePath + "/watchface/assets/" + name);
        // The failure message carries the actual size, such as 100x200.
        assertTrue(bitmap.getWidth() + "x" + bitmap.getHeight(), bitmap.getWidth() == 192 || bitmap.getHeight() == 490);
    }

    /** Opens the designer and picks a photo for the page, which shows the crop view. */
    private DesignActivity pickPhoto() throws Exception {
        DesignActivity activity = open(server.url());
        awaitUrl(activity, "http");
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Gallery.dir = tmp.newFolder("gallery");
        Files.write(new File(Gallery.dir, "photo.png").toPath(), DesignerStandin.png(400, 800, 0xFF3060C0));
        pick(activity);
        return activity;
    }

    /** Confirms the crop size dialog with the given texts. */
    static void confirmCropSize(Activity activity, String width, String height) {
        activity.findViewById(R.id.buttonBl).performClick();
        // The dialog that the buttonBl click just opened.
        Dialog size = ShadowDialog.getLatestDialog();
        ((TextView) size.findViewById(R.id.editText1)).setText(width);
        ((TextView) size.findViewById(R.id.editText2)).setText(height);
        size.findViewById(R.id.failure_ok).performClick();
    }

    private static void pick(DesignActivity activity) throws Exception {
        bridge(activity).selectAnaSavePic("{\"cb\":\"onPic\",\"param\":{\"bgflag\":\"1\"}}");
        shadowOf(activity).receiveResult(lastStarted(activity), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/photo.png")));
        idle(100);
    }

    /**
     * Takes DesignActivity through setup() with the config root as the baseUrl extra, and stores
     * the controller for tearDown.
     */
    private DesignActivity open(String baseUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignActivity.class).putExtra("baseUrl", baseUrl);
        ActivityController<DesignActivity> started = Robolectric.buildActivity(DesignActivity.class, intent).setup();
        controller = started;
        return started.get();
    }

    private static WebViewInterface bridge(Activity activity) {
        // The object the activity added to the WebView under plusApp, the name the page calls.
        return (WebViewInterface) shadowOf(webView(activity)).getJavascriptInterface("plusApp");
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview);
    }

    /**
     * Sleeps first so other threads can make progress, then runs main-looper tasks due within the
     * same span; both halves are needed because replies may come from either side.
     */
    static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper while the screen's threads work, until the WebView loads a URL that
     * starts with prefix.
     */
    static String awaitUrl(Activity activity, String prefix) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            String url = shadowOf(webView(activity)).getLastLoadedUrl();
            if (url != null && url.startsWith(prefix)) {
                return url;
            }
            idle(50);
        }
        // fail throws, so the null return is never reached.
        fail("no " + prefix + " after " + shadowOf(webView(activity)).getLastLoadedUrl());
        return null;
    }

    /**
     * Polls up to 600 times at 50 ms for a showing dialog that holds viewId; the failure message
     * adds the latest toast to show what the activity reported instead.
     */
    static Dialog awaitDialog(int viewId) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
            idle(50);
        }
        fail("no dialog with " + viewId + ", toast " + ShadowToast.getTextOfLatestToast());
        return null;
    }

    /**
     * Drains Robolectric's queue of started intents and keeps the last, so later calls see only
     * newer starts; returns null when none were started.
     */
    static Intent lastStarted(Activity activity) {
        Intent last = null;
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /**
     * NO_WRAP keeps line breaks out of the base64 text in the data URL.
     */
    static String dataUrl(int width, int height) {
        return "data:image/png;base64," + Base64.encodeToString(DesignerStandin.png(width, height, 0xFF30A030), Base64.NO_WRAP);
    }

    /**
     * Reads the whole response body as UTF-8.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads one zip entry as UTF-8; for a wrong name getEntry returns null and the read fails the
     * test.
     */
    private static String text(ZipFile zip, String name) throws Exception {
        try (InputStream in = zip.getInputStream(zip.getEntry(name))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
