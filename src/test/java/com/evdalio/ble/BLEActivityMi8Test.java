/*
 * Tests the Band 8 install screens under Robolectric. setUp builds a shadowed sdcard with the
 * com.mi.health WatchFace path, registers the document provider, writes a small .rpk file and
 * grants storage, location and Bluetooth permissions. The folder tests start BLEActivityMi8 or
 * BLEActivityMi8Pro through open, click the install button and compare the folder copy byte for
 * byte with the source. The shell tests change StorageFileHelper.dataRoot and drop the documents
 * provider so that ShizukuStandin carries the copy. The BLEActivityMi8BleNew tests bind a user's
 * MAC on the MAC server, let FakeBand answer the GATT traffic, and call waitFor to pump the main
 * looper until blueStatus changes.
 */
package com.evdalio.ble;

import static com.evdalio.ble.BLEActivityMi7Test.appPackage;
import static com.evdalio.ble.BLEActivityMi7Test.scanAndTap;
import static com.evdalio.ble.FakeBand.bind;
import static com.evdalio.ble.FakeBand.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.activity.StorageFileHelper;
import com.evdalio.ble.status.BlueStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.ble.support.Crc32Util;
import app.ble.support.MacApi;
import launcher.ExternalStorageDocuments;
import storage.StorageTarget;
import tech.dratera.watchface.R;
import ui.ConfirmDialog;

/**
 * The Band 8 install screens: BLEActivityMi8 and BLEActivityMi8Pro write the maker's file into Mi
 * Fitness's folder on a shadowed storage reached through the document tree; BLEActivityMi8BleNew
 * sends it to the stand-in band bound to the user, refuses another band until the MAC is rebound.
 * A shell read of a missing file gives nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEActivityMi8Test {

    /**
     * MAC of the fake band in the BleNew tests; bleNewRefusesAnotherBandUntilTheMacIsRebound binds
     * the user to one ending in 82 instead, so this band is a different one from the bound MAC.
     */
    static final String BAND_MAC = "C8:0F:10:00:00:81";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read when the test instance is built, before setUp overwrites the shared static, so tearDown
     * can put the earlier value back for other test classes.
     */
    private final int crc = BaseActivity.expectedCrc;
    private File faces;
    private File made;

    @Before
    public void setUp() throws Exception {
        // Overwrites the static BaseActivity.expectedCrc with Crc32Util's result for null before
        // any screen is built; tearDown restores it.
        BaseActivity.expectedCrc = Crc32Util.crc32(null);
        // The external storage root is a fresh temporary folder, so each test starts with an empty
        // sdcard.
        ShadowEnvironment.addExternalDir("sdcard");
        File sdcard = tmp.newFolder("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        // Not created here: each test decides whether WatchFace exists, and
        // withoutMiFitnessFaceFolderNothingIsWritten depends on it being absent.
        faces = new File(sdcard, "Android/data/com.mi.health/files/WatchFace");
        // Makes the external storage documents provider reachable; the shell test removes it again
        // so that the screen has no document tree.
        ExternalStorageDocuments.register();
        // The file to install holds the nine bytes of "rpk bytes", which the tests compare with
        // the copy the screens write.
        made = tmp.newFile("kcbmi8pro.rpk");
        Files.write(made.toPath(), "rpk bytes".getBytes(StandardCharsets.UTF_8));
        // Granted to the whole application up front, so the screens find the storage and Bluetooth
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT);
        // The default adapter reports Bluetooth as on for the BleNew screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        BaseActivity.expectedCrc = crc;
    }

    /** Starts a companion-folder screen as KcbActivityMi8Pro does. */
    private static <T extends BLEActivityMi8> T open(Class<T> screen, String path, String deviceType) {
        // limitMac is empty for the folder screens, while startBleNew passes a user name in it;
        // deviceType picks the band model the screen checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("filepath", path)
                .putExtra("limitMac", "").putExtra("deviceType", deviceType);
        // setup() runs create, start and resume, so the returned screen is ready for a click.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the Bluetooth screen as PicsActivityMi8Pro does and waits for the bound MAC. */
    private static BLEActivityMi8BleNew startBleNew(String user, String path) throws Exception {
        // limitMac carries the user name, and the test expects getBoundMac to yield the MAC that
        // bind stored for that user.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BLEActivityMi8BleNew.class)
                .putExtra("filepath", path).putExtra("limitMac", user).putExtra("deviceType", "mi8pro");
        BLEActivityMi8BleNew activity = Robolectric.buildActivity(BLEActivityMi8BleNew.class, intent).setup().get();
        // The bound MAC arrives later; waitFor pumps the main looper until getBoundMac is no
        // longer empty and throws once its limit runs out.
        waitFor(() -> !"".equals(activity.getBoundMac()));
        return activity;
    }

    private static String status(BLEActivityMi8 activity) {
        return ((TextView) activity.findViewById(R.id.textView6)).getText().toString();
    }

    @Test
    public void bothCompanionScreensPutTheFileInMiFitnessFolder() throws Exception {
        // The folder must exist beforehand; withoutMiFitnessFaceFolderNothingIsWritten shows that
        // the screens refuse without it.
        faces.mkdirs();
        for (Class<? extends BLEActivityMi8> screen : java.util.Arrays.asList(BLEActivityMi8.class, BLEActivityMi8Pro.class)) {
            // Removes the copy from the previous pass, so the second screen has to write its own.
            new File(faces, made.getName()).delete();
            BLEActivityMi8 activity = open(screen, made.getPath(), "mi8pro");
            activity.findViewById(R.id.button).performClick();

            assertTrue(activity.installed);
            assertArrayEquals(Files.readAllBytes(made.toPath()), Files.readAllBytes(new File(faces, made.getName()).toPath()));
            // Both classes get deviceType mi8pro, so both show the completion text that names Band
            // 8 Pro.
            assertEquals("安装完成，请在小米运动健康 APP中同步到Xiaomi Smart Band 8 Pro", status(activity));
        }
    }

    @Test
    public void withoutTheTreeGrantTheFileGoesThroughTheShizukuShell() throws Exception {
        faces.mkdirs();
        ShizukuStandin.start();
        try {
            // The screen starts before dataRoot changes and before the provider goes, so only the
            // install click sees the changed storage.
            BLEActivityMi8 activity = open(BLEActivityMi8Pro.class, made.getPath(), "mi8pro");
            // The phone's Android/data, which Robolectric's own external files folder is not under.
            StorageFileHelper.dataRoot = faces.getParentFile().getParentFile().getParent() + File.separator;
            // No granted document tree: the storage documents provider is gone.
            ShadowContentResolver.registerProviderInternal("com.android.externalstorage.documents", null);
            activity.findViewById(R.id.button).performClick();

            // useShizu shows the shell path was taken, and installed with an identical copy shows
            // the shell write landed in WatchFace.
            assertTrue(activity.useShizu);
            assertTrue(activity.installed);
            assertArrayEquals(Files.readAllBytes(made.toPath()), Files.readAllBytes(new File(faces, made.getName()).toPath()));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the shell running into the
            // next test.
            ShizukuStandin.stop();
        }
    }

    @Test
    public void aShellReadOfAMissingFileGivesNoEarlierFilesBytes() throws Exception {
        faces.mkdirs();
        // An earlier file holding the single byte 7 is read first, so any bytes left over from it
        // would show up in the second read.
        Files.write(new File(faces, "a.bin").toPath(), new byte[]{7});
        ShizukuStandin.start();
        try {
            open(BLEActivityMi8Pro.class, made.getPath(), "mi8pro");
            // Three steps up from WatchFace (files, com.mi.health, data) gives
            // sdcard/Android/data, plus the trailing separator the relative target paths need.
            StorageFileHelper.dataRoot = faces.getParentFile().getParentFile().getParent() + File.separator;
            StorageTarget target = new StorageTarget();
            target.path = "com.mi.health/files/WatchFace/a.bin";
            assertArrayEquals(new byte[]{7}, StorageFileHelper.readTargetBytes(target));
            target.path = "com.mi.health/files/WatchFace/none.bin";
            // A missing file reads as null, not as the earlier file's byte or as an empty array.
            assertNull(StorageFileHelper.readTargetBytes(target));
        } finally {
            ShizukuStandin.stop();
        }
    }

    @Test
    public void withoutMiFitnessFaceFolderNothingIsWritten() {
        // Only the app's files folder is made, without WatchFace under it.
        faces.getParentFile().mkdirs();
        BLEActivityMi8 activity = open(BLEActivityMi8.class, made.getPath(), "mi8");
        activity.findViewById(R.id.button).performClick();

        // Nothing installs, the status asks for the band to be bound first, and the screen does
        // not create WatchFace itself.
        assertFalse(activity.installed);
        assertEquals("请使用小米运动健康 APP绑定Xiaomi Smart Band 8后再安装", status(activity));
        assertFalse(faces.exists());
    }

    @Test
    public void aMissingFileIsReported() {
        faces.mkdirs();
        // A path under the temporary root that is never created.
        BLEActivityMi8 activity = open(BLEActivityMi8Pro.class, new File(tmp.getRoot(), "none.rpk").getPath(), "mi8pro");
        activity.findViewById(R.id.button).performClick();
        // The toast is posted; idling the main looper lets it show before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("安装文件不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(0, faces.list().length);
    }

    @Test
    public void anUnknownDeviceTypeIsReported() {
        faces.mkdirs();
        // mi7pro is not a Band 8 type, and the status already shows the refusal on start, before
        // any click.
        BLEActivityMi8 activity = open(BLEActivityMi8.class, made.getPath(), "mi7pro");
        assertEquals("不支持的设备类型：mi7pro", status(activity));
        activity.findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("不支持的设备类型：mi7pro", ShadowToast.getTextOfLatestToast());
        assertEquals(0, faces.list().length);
    }

    @Test
    public void md5OfKnownBytes() {
        // The well-known MD5 of "abc", checking that md5 returns 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", BLEActivityMi8.md5("abc".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void bleNewInstallsOnTheBoundBand() throws Exception {
        FakeBand band = new FakeBand("Xiaomi Smart Band 8 Pro", BAND_MAC);
        bind("user81", BAND_MAC);
        // A package file built by BLEActivityMi7Test's helper; its bytes are what the band must
        // receive.
        File file = appPackage(1081, "Kcb", 12000);
        BLEActivityMi8BleNew activity = startBleNew("user81", file.getPath());
        // scanAndTap shows the band to the scan and taps its row; the connection then comes up
        // through FakeBand's GATT callbacks.
        scanAndTap(activity, band);
        waitFor(() -> activity.blueStatus == BlueStatus.CONNECT);

        activity.findViewById(R.id.button).performClick();
        waitFor(() -> activity.blueStatus == BlueStatus.DONE);
        // The band's received buffer collects every data write, so equality shows that the whole
        // file arrived in order.
        assertArrayEquals(Files.readAllBytes(file.toPath()), band.received.toByteArray());
    }

    @Test
    public void bleNewRefusesAnotherBandUntilTheMacIsRebound() throws Exception {
        FakeBand band = new FakeBand("Xiaomi Smart Band 8 Pro", BAND_MAC);
        // The user is bound to another MAC, so the scanned band is not the bound one and the
        // screen asks through a ConfirmDialog.
        bind("user82", "C8:0F:10:00:00:82");
        // No file path is given, since only the binding is under test.
        BLEActivityMi8BleNew activity = startBleNew("user82", null);
        scanAndTap(activity, band);

        ((ConfirmDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();
        waitFor(() -> true);
        // Declining opens no GATT to the band and leaves the server's record at the old MAC.
        assertTrue(shadowOf(band.device).getBluetoothGatts().isEmpty());
        assertEquals("C8:0F:10:00:00:82", MacApi.fetchUserMac("user82"));

        // A button id of 0 makes tapRow click the row itself.
        FakeBand.tapRow(activity, R.id.deviceList, 0, 0);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        // Accepting rebinds: the screen connects, and both its bound MAC and the server's record
        // become the band's.
        waitFor(() -> activity.blueStatus == BlueStatus.CONNECT);
        assertEquals(BAND_MAC, activity.getBoundMac());
        assertEquals(BAND_MAC, MacApi.fetchUserMac("user82"));
    }

    @Test
    public void bleNewReportsAnUnknownDeviceType() throws Exception {
        bind("user83", BAND_MAC);
        // No filepath extra is given; only the unknown type is under test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BLEActivityMi8BleNew.class)
                .putExtra("limitMac", "user83").putExtra("deviceType", "mi7pro");
        BLEActivityMi8BleNew activity = Robolectric.buildActivity(BLEActivityMi8BleNew.class, intent).setup().get();
        // Idling delivers the posted toast.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("不支持的设备类型：mi7pro", ShadowToast.getTextOfLatestToast());
        // After the refusal, the device list holds no profile of a MI_BAND_8 kind.
        assertFalse(activity.deviceListAdapter.profiles.stream().anyMatch(p -> p.getDeviceType().name().startsWith("MI_BAND_8")));
    }
}
