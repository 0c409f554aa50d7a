/*
 * Tests BLEActivity, the companion-folder install screen, on a shadowed sdcard where setUp makes
 * Android/data and a four-byte face.bin to install. Each test shapes Android/data and the
 * documents provider and starts the screen. It then steps installState from REQUEST_PERMISON or
 * SELECT_FILE through INSTALL to END by clicking the one button and answering the file picker
 * through pick. tearDown resets the shared statics expectedCrc and installRunning, and the last
 * test also joins installThread to check that the background watcher ends with the screen.
 */
package com.evdalio.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdalio.ble.activity.BaseActivity;
import com.leon.lfilepickerlibrary.LFilePickerActivity;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import app.ble.support.Crc32Util;
import launcher.ExternalStorageDocuments;
import tech.dratera.watchface.R;

/**
 * The install screen on a shadowed external storage: the companion apps' folders under
 * Android/data, reached through the document tree as on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEActivityTest {

    /**
     * Name of the face folder under watch_skin_local and, with .bin added, of the face file the
     * screen writes there.
     */
    private static final String FACE = "dc35f11e0244ca55820b2756ffec87c3";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read before setUp replaces the static, so tearDown can restore it.
     */
    private final int crc = BaseActivity.expectedCrc;
    private File data;
    private File picked;

    @Before
    public void setUp() throws Exception {
        // Overwrites the shared static BaseActivity.expectedCrc before any screen starts.
        BaseActivity.expectedCrc = Crc32Util.crc32(null);
        ShadowEnvironment.addExternalDir("sdcard");
        File sdcard = tmp.newFolder("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        // Android/data exists but holds no app folder; each test adds the folders it needs.
        data = new File(sdcard, "Android/data");
        data.mkdirs();
        picked = tmp.newFile("face.bin");
        Files.write(picked.toPath(), new byte[]{1, 2, 3, 4});
    }

    @After
    public void tearDown() {
        BaseActivity.expectedCrc = crc;
        // The static is reset so that the next test starts with no install marked as running.
        BLEActivity.installRunning = false;
    }

    private static ActivityController<BLEActivity> start() {
        // setup() runs create, start and resume.
        return Robolectric.buildActivity(BLEActivity.class).setup();
    }

    private void pick(BLEActivity activity) {
        // At SELECT_FILE the button opens LFilePickerActivity for a result; the reply mirrors the
        // picker's own, with the file both in the paths list and in path.
        activity.findViewById(R.id.button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LFilePickerActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("paths", new ArrayList<>(Collections.singletonList(picked.getPath())))
                .putExtra("path", picked.getPath()));
    }

    private static String status(BLEActivity activity) {
        // textView6 holds the status line that the assertions read.
        return ((TextView) activity.findViewById(R.id.textView6)).getText().toString();
    }

    @Test
    public void zeppLifeInstallWritesFaceFolderWithPickedBin() throws Exception {
        ExternalStorageDocuments.register();
        File skins = new File(data, "com.xiaomi.hm.health/files/watch_skin_local");
        // A stale file in the face folder, which the install must remove.
        new File(skins, FACE + "/old.bin").getParentFile().mkdirs();
        new File(skins, FACE + "/old.bin").createNewFile();
        BLEActivity activity = start().get();
        // With the folder reachable, the screen skips the permission steps and asks for a file.
        assertEquals(BLEActivity.INSTALL_STATE.SELECT_FILE, activity.installState);

        pick(activity);
        assertEquals(BLEActivity.INSTALL_STATE.INSTALL, activity.installState);
        activity.findViewById(R.id.button).performClick();

        assertEquals(BLEActivity.INSTALL_STATE.END, activity.installState);
        File face = new File(skins, FACE);
        assertFalse(new File(face, "old.bin").exists());
        // The picked four bytes land under FACE.bin, next to infos.xml and a picture copied from
        // the assets under wf/FACE.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(face, FACE + ".bin").toPath()));
        assertArrayEquals(activity.readAssetBytes("wf/" + FACE + "/infos.xml"),
                Files.readAllBytes(new File(face, "infos.xml").toPath()));
        // The picture's name is used exactly as the asset has it.
        String png = "6KGo55uY6Ieq5a6a5LmJ5bel5YW35ZCM5q2l6KGo55uY.png";
        assertArrayEquals(activity.readAssetBytes("wf/" + FACE + "/" + png), Files.readAllBytes(new File(face, png).toPath()));
    }

    @Test
    public void neitherAppPresentScreenSaysSo() {
        ExternalStorageDocuments.register();
        BLEActivity activity = start().get();

        // With no app folder under Android/data the screen stays at REQUEST_PERMISON, and a click
        // only toasts a request to grant access.
        assertEquals("未检测到安装过小米运动健康或者ZeppLife", status(activity));
        assertEquals(BLEActivity.INSTALL_STATE.REQUEST_PERMISON, activity.installState);
        activity.findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("请授权", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statesMoveFromRefusedPermissionThroughChoiceToInstall() throws Exception {
        // Both app folders exist, so once access is granted the user has to choose one.
        new File(data, "com.xiaomi.hm.health/files").mkdirs();
        new File(data, "com.mi.health/files").mkdirs();
        AppOpsManager appOps = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        int uid = RuntimeEnvironment.getApplication().getApplicationInfo().uid;
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // MODE_ERRORED refuses the all-files access op, so on start the screen asks for the
        // settings page.
        shadowOf(appOps).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, uid, pkg, AppOpsManager.MODE_ERRORED);
        BLEActivity activity = start().get();

        // Refused all-files access: the settings page is asked for again on each return.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + pkg, settings.getDataString());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(BLEActivity.INSTALL_STATE.REQUEST_PERMISON, activity.installState);
        settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());

        // Granted: the Android/data tree is asked for next; the user confirms it.
        shadowOf(appOps).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, uid, pkg, AppOpsManager.MODE_ALLOWED);
        // The page again returns cancelled, yet the screen moves on, so it goes by the op's mode
        // and not by the result code.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent tree = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.getAction());
        assertEquals(BLEActivity.INSTALL_STATE.REQUEST_PERMISON, activity.installState);
        ExternalStorageDocuments.register();
        // The URI is the encoded form of primary:Android/data, returned with read and write
        // grants.
        shadowOf(activity).receiveResult(tree, Activity.RESULT_OK, new Intent()
                .setData(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

        // Both apps: the user chooses one; the folders the apps lack are made.
        assertEquals(BLEActivity.INSTALL_STATE.CHOOSE_APP, activity.installState);
        // The radio group is shown for the choice; after idling, the progress stands at 25.
        assertEquals(View.VISIBLE, activity.radioGroup.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(25, activity.progressView.getProgress());
        assertTrue(new File(data, "com.mi.health/files/WatchFace").isDirectory());
        ((RadioButton) activity.findViewById(R.id.radioButton2)).setChecked(true);
        assertEquals(BLEActivity.INSTALL_STATE.SELECT_FILE, activity.installState);
        assertEquals(BLEActivity.DEVICE_TYPE.MI_HEALTH, activity.deviceType);
        pick(activity);
        assertEquals(BLEActivity.INSTALL_STATE.INSTALL, activity.installState);
    }

    @Test
    public void miHealthInstallNeedsOfficialFaceThenWatcherOverwritesIt() throws Exception {
        ExternalStorageDocuments.register();
        File watchFace = new File(data, "com.mi.health/files/WatchFace");
        watchFace.mkdirs();
        // The filepath extra starts the screen with the file already chosen, so it opens at
        // INSTALL.
        ActivityController<BLEActivity> controller = Robolectric.buildActivity(BLEActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BLEActivity.class).putExtra("filepath", picked.getPath()))
                .setup();
        BLEActivity activity = controller.get();
        assertEquals(BLEActivity.INSTALL_STATE.INSTALL, activity.installState);

        activity.findViewById(R.id.button).performClick();
        // With no official face file in WatchFace, the click refuses and the state stays at
        // INSTALL.
        assertEquals("请先在小米运动健康中安装下面的官方表盘再点击安装", status(activity));
        assertEquals(BLEActivity.INSTALL_STATE.INSTALL, activity.installState);

        File official = new File(watchFace, "a1000d43dd080c8bf51c83856c0d89dc");
        // A ten-byte file under the official face's name, which the watcher overwrites with the
        // four picked bytes.
        Files.write(official.toPath(), new byte[10]);
        activity.findViewById(R.id.button).performClick();
        assertEquals(BLEActivity.INSTALL_STATE.END, activity.installState);
        ShadowLooper.idleMainLooper();
        assertEquals(100, activity.progressView.getProgress());
        // Polls for up to 5 s, 10 ms at a time, until the length becomes 4, since the overwrite
        // runs on installThread.
        for (int i = 0; i < 500 && official.length() != 4; i++) {
            Thread.sleep(10);
        }
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(official.toPath()));
        // The watcher polls every 20 ms and closes what it opens.
        int open = new File("/proc/self/fd").list().length;
        Thread.sleep(300);
        assertTrue(new File("/proc/self/fd").list().length < open + 5);

        // Destroying the screen must end installThread within one second.
        controller.destroy();
        BLEActivity.installThread.join(1000);
        assertFalse(BLEActivity.installThread.isAlive());
    }
}
