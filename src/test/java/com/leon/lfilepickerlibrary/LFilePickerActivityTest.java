package com.leon.lfilepickerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.evdalio.ble.activity.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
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
        File file = tmp.newFile("face.bin");
        Files.write(file.toPath(), new byte[]{1, 2, 3});

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new LFilePicker().withActivity(caller).withTitle("选择安装文件").withRequestCode(77)
                .withMaxNum(1).withIsGreater(false).withFileSize(1024).withMutilyMode(false)
                .withStartPath(tmp.getRoot().getPath()).start();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(77, started.requestCode);
        assertEquals(1024, JSON.parseObject(started.intent.getStringExtra("data"))
                .getLongValue("fileSize"));

        // The screen asks whether it manages the external storage, which needs one to exist.
        ShadowEnvironment.addExternalDir("sdcard");
        Activity picker = Robolectric.buildActivity(LFilePickerActivity.class, started.intent)
                .setup().get();
        // Robolectric's app ops allow all-files access, so the system picker opens at once.
        Intent request = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(file.getPath(), result.getStringExtra("path"));
        assertEquals(Collections.singletonList(file.getPath()),
                result.getStringArrayListExtra("paths"));
    }
}
