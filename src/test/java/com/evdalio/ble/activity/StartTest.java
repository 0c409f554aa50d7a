/*
 * Checks the two start-up guards: AppApplication skips initialisation when the package signature
 * differs, and a BaseActivity screen finishes unless the assets' checksum matches the static
 * expectedCrc. expectedCrc is captured per instance and put back in tearDown because it is shared
 * with other test classes.
 */
package com.evdalio.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.widget.TextView;

import com.evdalio.ble.HelpActivity;
import com.evdalio.ble.application.AppApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

import app.ble.support.Crc32Util;
import startup.AppInitializer;
import tech.dratera.watchface.R;

/**
 * The app's start: AppApplication's signature check and BaseActivity's asset check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final int crc = BaseActivity.expectedCrc;

    @After
    public void tearDown() {
        BaseActivity.expectedCrc = crc;
    }

    @Test
    public void appDoesNotInitialiseWhenSignatureDiffers() throws Exception {
        Context base = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info lets the test replace the app's signatures with an
        // arbitrary four-byte one.
        PackageInfo info = shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName());
        Signature other = new Signature(new byte[]{1, 2, 3, 4});
        info.signatures = new Signature[]{other};
        AppApplication app = new AppApplication();
        // attachBaseContext is protected on ContextWrapper, so reflection attaches the context the
        // way the framework does before onCreate.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, base);

        assertFalse(app.verifyApkSignature(base));
        app.onCreate();
        // AppInitializer's application staying null shows onCreate stopped before initialising.
        assertNull(AppInitializer.getInstance().application);
    }

    @Test
    public void screenFinishesWhenAssetCrcDiffers() {
        // Only create runs and expectedCrc keeps its normal value, so the asset check fails here
        // and the screen is finishing straight after onCreate.
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).create();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void behindTheCheckScreenOpensAndPrefsWork() {
        // With this checksum the asset check passes and the screen stays open.
        BaseActivity.expectedCrc = Crc32Util.crc32(null);
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).create().get();
        assertFalse(activity.isFinishing());
        assertEquals("不可用", ((TextView) activity.findViewById(R.id.filestate)).getText().toString());

        activity.setSharePre("LAST_SELECT_FOLDER", "/sdcard/Download");
        assertEquals("/sdcard/Download", activity.getSharedPre("LAST_SELECT_FOLDER"));
        // A key never written reads back as an empty string, not null.
        assertEquals("", activity.getSharedPre("BLE_ADDRESS"));
    }
}
