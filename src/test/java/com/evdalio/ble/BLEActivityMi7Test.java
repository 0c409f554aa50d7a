/*
 * Drives BLEActivityMi7 under Robolectric against a FakeBand advertising as a Mi Band 7, and holds
 * the fixture and helpers the BK and manager tests reuse. appPackage builds a zip package, start
 * launches a screen with the user in limitMac and waits for the bound MAC, scanAndTap scans and
 * taps the listed band, and connected chains these until CONNECT. bind records a MAC for a user,
 * which MacApi.fetchUserMac reads back.
 */
package com.evdalio.ble;

import static com.evdalio.ble.FakeBand.bind;
import static com.evdalio.ble.FakeBand.tapRow;
import static com.evdalio.ble.FakeBand.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.RadioButton;

import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.status.BlueStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.ble.support.AppInstallStore;
import app.ble.support.Crc32Util;
import app.ble.support.MacApi;
import tech.dratera.watchface.R;
import ui.ConfirmDialog;

/**
 * BLEActivityMi7 against the stand-in Mi Band 7: the install from the screen's button, the refusal
 * of a band that is not the bound one, rebinding the MAC, a malformed MAC typed in, the zip path's
 * removal, a band lacking a characteristic, an install cut by a disconnect, a refused permission
 * and a start without a user.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEActivityMi7Test {

    /**
     * The MAC the bands in these tests advertise; a user bound to another MAC gets the rebind
     * dialog instead of a connection.
     */
    static final String BAND_MAC = "C8:0F:10:00:00:07";
    /**
     * Read when the instance is built, before setUp changes the static, so tearDown can put it
     * back.
     */
    private final int crc = BaseActivity.expectedCrc;

    @Before
    public void setUp() {
        // expectedCrc is a static shared by every screen in the run, so it is replaced for each
        // test and restored afterwards for later tests.
        BaseActivity.expectedCrc = Crc32Util.crc32(null);
        // A phone has shared storage; Robolectric starts with none.
        ShadowEnvironment.addExternalDir("sdcard");
        // Granted up front so screens start without asking; askedAfterRefusingStorage denies two
        // of them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        BaseActivity.expectedCrc = crc;
    }

    /** A mini-app package: app.json naming it, and size bytes that do not compress. */
    static File appPackage(int appId, String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".bin");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("app.json"));
            // appName becomes the stored title and appId the stored type, as the install tests
            // read back.
            zip.write(("{\"app\":{\"appId\":" + appId + ",\"appName\":\"" + name
                    + "\",\"appType\":\"app\",\"version\":{\"name\":\"1.0\"}}}").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/data.bin"));
            byte[] data = new byte[size];
            // Seeding with appId makes each package's bytes repeatable, and random bytes barely
            // compress, so the file is a little over size bytes.
            new Random(appId).nextBytes(data);
            zip.write(data);
        }
        return file;
    }

    /** Starts the screen as its makers do, with limitMac, and waits for the bound MAC. */
    static <T extends Activity & MacBindHost> T start(Class<T> screen, String user, String path) throws Exception {
        // limitMac carries the user name, not a MAC; the screen looks the MAC up from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("limitMac", user);
        if (path != null) {
            intent.putExtra("filepath", path);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(() -> !"".equals(activity.getBoundMac()));
        return activity;
    }

    /** Scans with the main button and taps the band in the device list. */
    static void scanAndTap(Activity activity, FakeBand band) throws Exception {
        // The band advertises before the button starts the scan.
        band.advertise();
        activity.findViewById(R.id.button).performClick();
        // Row 0 is tapped only once the band is the single listed device.
        waitFor(() -> ((android.widget.ListView) activity.findViewById(R.id.deviceList)).getAdapter().getCount() == 1);
        tapRow(activity, R.id.deviceList, 0, 0);
    }

    @Test
    public void installsTheFileOnTheBoundBand() throws Exception {
        FakeBand band = new FakeBand("Xiaomi Smart Band 7", BAND_MAC);
        bind("user7", BAND_MAC);
        // 20000 bytes spread the package over three 8192-byte blocks: it ends past 16384 and
        // before 24576.
        File file = appPackage(1001, "Clock", 20000);
        BLEActivityMi7 activity = start(BLEActivityMi7.class, "user7", file.getPath());
        scanAndTap(activity, band);
        waitFor(() -> activity.blueStatus == BlueStatus.CONNECT);

        activity.findViewById(R.id.button).performClick();
        waitFor(() -> activity.blueStatus == BlueStatus.DONE);

        byte[] bytes = Files.readAllBytes(file.toPath());
        assertArrayEquals(bytes, band.received.toByteArray());
        // Blocks 2 and 3 asked for by offset, then one past the end, which the screen answers
        // with D5.
        assertEquals(Arrays.asList(8192, 16384, bytes.length), band.askedOffsets);
        // The button's text changes to the completion text once the install is done.
        assertEquals("安装完成", ((Button) activity.findViewById(R.id.button)).getText().toString());
        // Waits until the store holds one record; its title is the appName written by appPackage.
        waitFor(() -> AppInstallStore.loadInstalledApps(activity).size() == 1);
        assertEquals("Clock", AppInstallStore.loadInstalledApps(activity).get(0).title);
    }

    @Test
    public void aBandThatIsNotTheBoundOneIsNotConnected() throws Exception {
        FakeBand band = new FakeBand("Xiaomi Smart Band 7", BAND_MAC);
        // The user is bound to a different MAC, so tapping the band opens the rebind dialog
        // instead of connecting.
        bind("user8", "C8:0F:10:00:00:08");
        BLEActivityMi7 activity = start(BLEActivityMi7.class, "user8", null);
        scanAndTap(activity, band);

        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.contentView.getText().toString().startsWith("当前绑定的MAC：C8:0F:10:00:00:08"));
        // Declining keeps the old binding: no GATT is opened and MacApi still returns the old MAC.
        dialog.negativeButton.performClick();
        waitFor(() -> true);
        assertTrue(shadowOf(band.device).getBluetoothGatts().isEmpty());
        assertEquals("C8:0F:10:00:00:08", MacApi.fetchUserMac("user8"));
    }

    @Test
    public void rebindingTheMacConnectsTheChosenBand() throws Exception {
        FakeBand band = new FakeBand("Xiaomi Smart Band 7", BAND_MAC);
        bind("user9", "C8:0F:10:00:00:09");
        BLEActivityMi7 activity = start(BLEActivityMi7.class, "user9", null);
        scanAndTap(activity, band);

        ((ConfirmDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        waitFor(() -> activity.blueStatus == BlueStatus.CONNECT);
        assertEquals(BAND_MAC, activity.boundMac);
        assertEquals(BAND_MAC, MacApi.fetchUserMac("user9"));
        assertEquals(BAND_MAC, activity.getSharedPre("BLE_ADDRESS"));
    }

    @Test
    public void aMalformedMacTypedInIsRefused() throws Exception {
        FakeBand band = new FakeBand("Xiaomi Smart Band 7", BAND_MAC);
        bind("user10", BAND_MAC);
        BLEActivityMi7 activity = start(BLEActivityMi7.class, "user10", null);
        activity.findViewById(R.id.buttonHand).performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // Five groups instead of six; the toast appears, the dialog stays open, no GATT is opened
        // and the status stays UNREADY.
        dialog.inputView.setText("C8:0F:10:00:07");
        dialog.positiveButton.performClick();
        waitFor(() -> "MAC地址不正确".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(band.device).getBluetoothGatts().isEmpty());
        assertEquals(BlueStatus.UNREADY, activity.blueStatus);
    }

    /** Starts the screen for a user bound to the band and connects to it. */
    static BLEActivityMi7 connected(FakeBand band, String user, String path) throws Exception {
        // Bound to BAND_MAC, so no rebind dialog stands in the way of connecting.
        bind(user, BAND_MAC);
        BLEActivityMi7 activity = start(BLEActivityMi7.class, user, path);
        scanAndTap(activity, band);
        waitFor(() -> activity.blueStatus == BlueStatus.CONNECT);
        return activity;
    }

    @Test
    public void theZipPathRemovesTheAppFromTheBand() throws Exception {
        FakeBand band = new FakeBand("Xiaomi Smart Band 7", BAND_MAC);
        BLEActivityMi7 activity = connected(band, "user14", appPackage(1002, "Timer", 100).getPath());
        ((RadioButton) activity.findViewById(R.id.radioButton3)).setChecked(true);
        activity.findViewById(R.id.button).performClick();

        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(1002), band.deletedApps);
    }

    @Test
    public void aBandWithoutTheStatusCharacteristicConnects() throws Exception {
        FakeBand band = new FakeBand("Xiaomi Smart Band 7", BAND_MAC);
        // Passes if connecting reaches CONNECT without CHAR_0017.
        band.lack(FakeBand.CHAR_0017);
        connected(band, "user15", null);
    }

    @Test
    public void anInstallCutByADisconnectRunsAgainAfterReconnecting() throws Exception {
        FakeBand band = new FakeBand("Xiaomi Smart Band 7", BAND_MAC);
        BLEActivityMi7 activity = connected(band, "user16", appPackage(1003, "Alarm", 20000).getPath());
        activity.findViewById(R.id.button).performClick();
        // Steps the main looper until the first bytes arrive, so the disconnect falls
        // mid-transfer.
        while (band.received.size() == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Reports a link loss straight to the callback.
        activity.gattCallback.onConnectionStateChange(activity.bluetoothGatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);

        scanAndTap(activity, band);
        waitFor(() -> activity.blueStatus == BlueStatus.CONNECT);
        activity.findViewById(R.id.button).performClick();
        // DONE: the band found the size and CRC-32 announced.
        waitFor(() -> activity.blueStatus == BlueStatus.DONE);
    }

    /**
     * Starts the screen with storage and fine location refused, refuses the storage it asks for
     * first and gives the permission it asks for next.
     */
    static <T extends Activity & MacBindHost> String askedAfterRefusingStorage(Class<T> screen, String user) throws Exception {
        // Only these two are denied; the rest stay granted from setUp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        bind(user, BAND_MAC);
        T activity = start(screen, user, null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Storage is requested first; it is then answered as denied.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The next permission the screen asked for, which callers expect to be fine location
        // rather than storage again.
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
    }

    @Test
    public void aRefusedPermissionIsNotAskedAgainButTheNextOneIs() throws Exception {
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, askedAfterRefusingStorage(BLEActivityMi7.class, "user17"));
    }

    @Test
    public void withoutAUserTheScreenCloses() {
        // No limitMac extra means no user, so the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(BLEActivityMi7.class).setup().get().isFinishing());
    }
}
