/*
 * Drives BLEActivityBK under Robolectric against a FakeBand advertising as a Mi Band 5. Each test
 * starts the screen with a package path, scans and connects through connect, then presses the same
 * button again to send, and waits on the activity's status or latest toast. The fixture comes from
 * BLEActivityMi7Test, and each band has its own MAC.
 */
package com.evdalio.ble;

import static com.evdalio.ble.BLEActivityMi7Test.appPackage;
import static com.evdalio.ble.FakeBand.tapRow;
import static com.evdalio.ble.FakeBand.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.evdalio.ble.status.BlueStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import support.ESTARBandService;
import tech.dratera.watchface.R;

/**
 * BLEActivityBK against a stand-in Mi Band 5: the file sent from the screen's button, a start the
 * band turns down, an install cut by a disconnect, a band reported again, a band without a cached
 * name and one lacking the update characteristic.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEActivityBKTest {

    /**
     * Used only for its setUp and tearDown: permissions, shared storage, Bluetooth on, and the
     * expectedCrc swap and restore.
     */
    private final BLEActivityMi7Test screens = new BLEActivityMi7Test();

    @Before
    public void setUp() {
        screens.setUp();
    }

    @After
    public void tearDown() {
        screens.tearDown();
    }

    /** Starts the screen with the file, scans and connects to the band. */
    private static BLEActivityBK connected(FakeBand band, File file) throws Exception {
        // The package path reaches the screen in the filepath extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BLEActivityBK.class)
                .putExtra("filepath", file.getPath());
        BLEActivityBK activity = Robolectric.buildActivity(BLEActivityBK.class, intent).setup().get();
        connect(activity, band);
        return activity;
    }

    /** Scans from the screen's button and connects to the band in the list. */
    private static void connect(BLEActivityBK activity, FakeBand band) throws Exception {
        // The button starts the scan here; once connected, the same button starts the send.
        activity.findViewById(R.id.button).performClick();
        band.advertise();
        // Row 0 is tapped only once the band is the single listed device.
        waitFor(() -> ((ListView) activity.findViewById(R.id.deviceList)).getAdapter().getCount() == 1);
        tapRow(activity, R.id.deviceList, 0, 0);
        waitFor(() -> activity.status == BlueStatus.CONNECT);
    }

    @Test
    public void sendsTheFileToAMiBand5() throws Exception {
        FakeBand band = new FakeBand("Mi Smart Band 5", "C8:0F:10:00:00:05");
        File file = appPackage(3001, "Face", 3000);
        BLEActivityBK activity = connected(band, file);
        // After connecting, deviceModel is already mi5 for a band advertising this name.
        assertEquals("mi5", activity.deviceModel);

        activity.findViewById(R.id.button).performClick();
        waitFor(() -> activity.status == BlueStatus.DONE);
        // The band must have received the package byte for byte, nothing added or lost.
        assertArrayEquals(Files.readAllBytes(file.toPath()), band.received.toByteArray());
        // The fast checkbox starts ticked, so a Mi Band 5 gets 244-byte packets.
        assertEquals(244, activity.packetSize);
        assertEquals("安装完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStartTheBandTurnsDownEndsTheInstall() throws Exception {
        FakeBand band = new FakeBand("Mi Smart Band 5", "C8:0F:10:00:00:15");
        // refuse makes the band turn down the start; the screen falls back to CONNECT with the
        // failure toast and the band has received zero bytes.
        band.refuse = true;
        BLEActivityBK activity = connected(band, appPackage(3002, "Face2", 3000));

        activity.findViewById(R.id.button).performClick();
        waitFor(() -> activity.status == BlueStatus.CONNECT && "安装失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, band.received.size());
    }

    @Test
    public void anInstallCutByADisconnectRunsAgainAfterReconnecting() throws Exception {
        FakeBand band = new FakeBand("Mi Smart Band 5", "C8:0F:10:00:00:25");
        BLEActivityBK activity = connected(band, appPackage(3003, "Face3", 3000));
        activity.findViewById(R.id.button).performClick();
        // Runs main-looper tasks one at a time until the first bytes arrive, so the disconnect
        // lands mid-transfer.
        while (band.received.size() == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The callback is called directly to report a link loss, as Android would.
        activity.gattCallback.onConnectionStateChange(activity.bluetoothGatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);

        connect(activity, band);
        activity.findViewById(R.id.button).performClick();
        // DONE: the band found the size and CRC-32 announced.
        waitFor(() -> activity.status == BlueStatus.DONE);
    }

    @Test
    public void aBandReportedAgainIsListedOnce() throws Exception {
        FakeBand band = new FakeBand("Mi Smart Band 5", "C8:0F:10:00:00:35");
        BLEActivityBK activity = connected(band, appPackage(3004, "Face4", 100));
        // The same device is reported to the adapter again; after 50 ms of looper time the list
        // still has one row.
        activity.deviceListAdapter.onDeviceDiscovered(band.device);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(1, ((ListView) activity.findViewById(R.id.deviceList)).getAdapter().getCount());
    }

    @Test
    public void aBandWithoutACachedNameTakesTheFile() throws Exception {
        FakeBand band = new FakeBand("Mi Smart Band 5", "C8:0F:10:00:00:55");
        File file = appPackage(3006, "Face6", 3000);
        BLEActivityBK activity = connected(band, file);
        // The cached name is cleared after connecting, so sending must not depend on it.
        shadowOf(activity.device).setName(null);

        activity.findViewById(R.id.button).performClick();
        waitFor(() -> activity.status == BlueStatus.DONE);
        assertArrayEquals(Files.readAllBytes(file.toPath()), band.received.toByteArray());
    }

    @Test
    public void aBandLackingTheUpdateCharacteristicConnects() throws Exception {
        FakeBand band = new FakeBand("Mi Smart Band 5", "C8:0F:10:00:00:65");
        band.lack(ESTARBandService.CHAR_00001531_UUID);
        // Passes if connecting still reaches CONNECT without that characteristic.
        connected(band, appPackage(3007, "Face7", 100));
    }
}
