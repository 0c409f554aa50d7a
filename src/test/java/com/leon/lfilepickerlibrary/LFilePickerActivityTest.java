/*
 * Exercises LFilePicker and LFilePickerActivity under Robolectric. The builder starts the picker
 * for a result with its options as JSON in the data extra. The picker opens the system document
 * picker, or first the all-files-access settings screen when that app op is not allowed. A picked
 * file's path returns as path and as a one-item paths list; for content URIs that are not plain
 * files, the bytes are copied and the copy's path is returned. BaseActivity.expectedCrc is swapped
 * before each test and restored after it.
 */
package com.leon.lfilepickerlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.Collections;

import app.ble.support.Crc32Util;

/**
 * A screen opens the picker through LFilePicker; the file picked in the system picker comes back
 * to that screen as "paths" and "path".
 */
@RunWith(RobolectricTestRunner.class)
public class LFilePickerActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The static's value from before the test, put back in restoreCrc.
     */
    private int savedCrc;

    @Before
    public void passCrcCheck() {
        savedCrc = BaseActivity.expectedCrc;
        // The app-service.js asset is not shipped: its CRC is that of no bytes.
        BaseActivity.expectedCrc = Crc32Util.crc32(null);
    }

    @After
    public void restoreCrc() {
        BaseActivity.expectedCrc = savedCrc;
    }

    @Test
    public void pickedFileComesBackAsPathAndPaths() throws Exception {
        // A real file, whose own path the picker must return.
        File file = tmp.newFile("face.bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3});

        // A plain Activity acts as the caller, so Robolectric records the start for a result.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // withRequestCode 77 must reach the started request code, and withFileSize 1024 the
        // fileSize in the data JSON.
        new LFilePicker().withActivity(caller).withTitle("选择安装文件").withRequestCode(77)
                .withMaxNum(1).withIsGreater(false).withFileSize(1024).withMutilyMode(false)
                .withStartPath(tmp.getRoot().getPath()).start();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(77, started.requestCode);
        assertEquals(1024, JSON.parseObject(started.intent.getStringExtra("data"))
                .getLongValue("fileSize"));

        // The screen asks whether it manages the external storage, which needs one to exist.
        ShadowEnvironment.addExternalDir("sdcard");
        // Built from the very intent the builder started, so the picker gets the same data extra.
        Activity picker = Robolectric.buildActivity(LFilePickerActivity.class, started.intent)
                .setup().get();
        // Robolectric's app ops allow all-files access, so the system picker opens at once.
        Intent request = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));

        // The picker finishes as soon as it sets the result.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(file.getPath(), result.getStringExtra("path"));
        assertEquals(Collections.singletonList(file.getPath()),
                result.getStringArrayListExtra("paths"));
    }

    @Test
    public void documentIsCopiedWholeWhenItsStreamReportsLess() throws Exception {
        Uri uri = Uri.parse("content://com.example.docs/document/notes.txt");
        // Two joined streams: available() and a single read both stop after the first part's 2
        // bytes, so the copy must read on until end of stream.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                () -> new SequenceInputStream(new ByteArrayInputStream(new byte[]{1, 2}), new ByteArrayInputStream(new byte[]{3, 4, 5})));
        Activity picker = openPicker();
        // The first started intent is the document picker, because the app op allows access here.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String path = shadowOf(picker).getResultIntent().getStringExtra("path");
        // All five bytes end up in the returned file.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void mediaWhosePathIsNoFileIsCopied() throws Exception {
        // Registers Gallery under the authority media, so the URI resolves through a provider
        // rather than to a file path.
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.dir = tmp.newFolder("media");
        Files.write(new File(Gallery.dir, "face.png").toPath(), new byte[]{9, 8, 7});
        Activity picker = openPicker();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/face.png")));

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        String path = shadowOf(picker).getResultIntent().getStringExtra("path");
        assertArrayEquals(new byte[]{9, 8, 7}, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void pickerOpensOnceAllFilesAccessIsGranted() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppOpsManager ops = shadowOf(app.getSystemService(AppOpsManager.class));
        // MODE_ERRORED for all-files access on this app's uid and package makes the picker open
        // the settings screen instead.
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Activity picker = openPicker();
        Intent settings = shadowOf(picker).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());

        // Grants access before the settings screen returns.
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The settings screen answers RESULT_CANCELED whatever the user chose there.
        shadowOf(picker).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Despite RESULT_CANCELED, the now-granted access leads straight to the document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(picker).getNextStartedActivity().getAction());
    }

    /** The picker screen as a maker starts it, with external storage present. */
    private static Activity openPicker() {
        ShadowEnvironment.addExternalDir("sdcard");
        // A minimal options JSON with fileSize 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LFilePickerActivity.class)
                .putExtra("data", "{\"fileSize\":0}");
        return Robolectric.buildActivity(LFilePickerActivity.class, intent).setup().get();
    }
}
