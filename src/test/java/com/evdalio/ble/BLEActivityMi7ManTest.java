/*
 * Drives BLEActivityMi7Man under Robolectric against a FakeBand advertising as a Mi Band 7. The
 * list the screen shows comes from AppInstallStore, whose records installedIds reads back by app
 * id, while band.deletedApps records what the band was asked to remove; tests compare the two
 * after each confirm dialog. The fixture, the bound MAC and the start, scan and permission helpers
 * are shared with BLEActivityMi7Test.
 */
package com.evdalio.ble;

import static com.evdalio.ble.BLEActivityMi7Test.BAND_MAC;
import static com.evdalio.ble.BLEActivityMi7Test.appPackage;
import static com.evdalio.ble.BLEActivityMi7Test.askedAfterRefusingStorage;
import static com.evdalio.ble.BLEActivityMi7Test.scanAndTap;
import static com.evdalio.ble.BLEActivityMi7Test.start;
import static com.evdalio.ble.FakeBand.bind;
import static com.evdalio.ble.FakeBand.tapRow;
import static com.evdalio.ble.FakeBand.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdalio.ble.device.AppInfo;
import com.evdalio.ble.status.BlueStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.ble.support.AppInstallStore;
import tech.dratera.watchface.R;
import ui.ConfirmDialog;

/**
 * BLEActivityMi7Man against the stand-in Mi Band 7: a made schedule installed and listed, the installed mini-apps listed, one removed
 * from the list, one uninstalled on the band, an uninstall the band turns down, a band lacking a
 * characteristic, a failed MAC query, leaving with Bluetooth off and a refused permission.
 */
@RunWith(RobolectricTestRunner.class)
public class BLEActivityMi7ManTest {

    /**
     * Used only for its setUp and tearDown.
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

    /** Connects the manager to the band with two apps recorded as installed. */
    private BLEActivityMi7Man connected(FakeBand band, String user) throws Exception {
        // bind records BAND_MAC as the user's MAC, which start waits to see fetched.
        bind(user, BAND_MAC);
        BLEActivityMi7Man activity = start(BLEActivityMi7Man.class, user, null);
        // Records two apps, ids 2001 and 2002, as installed before connecting; rows follow this
        // order, so row 0 is Weather and row 1 is Timer.
        AppInstallStore.installFromFile(appPackage(2001, "Weather", 100).getPath(), activity);
        AppInstallStore.installFromFile(appPackage(2002, "Timer", 100).getPath(), activity);
        scanAndTap(activity, band);
        ListView apps = activity.findViewById(R.id.appListView);
        // The list is shown once connected; waiting for two rows ensures both records were loaded.
        waitFor(() -> apps.getVisibility() == View.VISIBLE && apps.getAdapter().getCount() == 2);
        return activity;
    }

    private static List<Integer> installedIds(BLEActivityMi7Man activity) {
        List<Integer> ids = new ArrayList<>();
        // AppInfo.type holds the appId from the package's app.json.
        for (AppInfo app : AppInstallStore.loadInstalledApps(activity)) {
            ids.add(app.type);
        }
        return ids;
    }

    @Test
    public void aScheduleMadeAndInstalledOnTheBandIsListed() throws Exception {
        FakeBand band = new FakeBand("Xiaomi Smart Band 7", BAND_MAC);
        bind("user13", BAND_MAC);
        // The schedule maker also takes the user in limitMac; its start button opens
        // BLEActivityMi7 with the made package, and that intent is taken from
        // getNextStartedActivity.
        KcbActivity maker = Robolectric.buildActivity(KcbActivity.class, new Intent().putExtra("limitMac", "user13")).setup().get();
        ((EditText) maker.findViewById(R.id.editText1)).setText("早读");
        maker.startButton.performClick();
        BLEActivityMi7 install = Robolectric.buildActivity(BLEActivityMi7.class, shadowOf(maker).getNextStartedActivity()).setup().get();
        // The installer is ready once its bound MAC is fetched.
        waitFor(() -> !"".equals(install.getBoundMac()));
        scanAndTap(install, band);
        waitFor(() -> install.blueStatus == BlueStatus.CONNECT);
        install.findViewById(R.id.button).performClick();
        waitFor(() -> install.blueStatus == BlueStatus.DONE);

        BLEActivityMi7Man activity = start(BLEActivityMi7Man.class, "user13", null);
        scanAndTap(activity, band);
        ListView apps = activity.findViewById(R.id.appListView);
        waitFor(() -> apps.getVisibility() == View.VISIBLE && apps.getAdapter().getCount() == 1);
        // The made package is recorded under id 30202 with the title shown in row 0.
        assertEquals(List.of(30202), installedIds(activity));
        TextView title = apps.getAdapter().getView(0, null, apps).findViewById(R.id.textViewSimple);
        assertEquals("课程表", title.getText().toString());
    }

    @Test
    public void listsTheAppsRemovesOneAndUninstallsTheOther() throws Exception {
        FakeBand band = new FakeBand("Xiaomi Smart Band 7", BAND_MAC);
        BLEActivityMi7Man activity = connected(band, "user11");
        ListView apps = activity.findViewById(R.id.appListView);

        // btn_cancel in row 0 only drops Weather from the list and the store; the band is asked to
        // delete nothing.
        tapRow(activity, R.id.appListView, 0, R.id.btn_cancel);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        waitFor(() -> apps.getAdapter().getCount() == 1);
        assertEquals(List.of(2002), installedIds(activity));
        assertEquals(List.of(), band.deletedApps);

        // Tapping the row itself, then confirming, uninstalls Timer on the band, empties the store
        // and returns the status to CONNECT.
        tapRow(activity, R.id.appListView, 0, 0);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        waitFor(() -> apps.getAdapter().getCount() == 0);
        assertEquals(List.of(2002), band.deletedApps);
        assertEquals(List.of(), installedIds(activity));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(BlueStatus.CONNECT, activity.mStatus);
    }

    @Test
    public void anUninstallTheBandTurnsDownKeepsTheApp() throws Exception {
        FakeBand band = new FakeBand("Xiaomi Smart Band 7", BAND_MAC);
        band.refuse = true;
        BLEActivityMi7Man activity = connected(band, "user12");

        // Row 1 is Timer: the band is asked to delete 2002 and refuses, so both records stay.
        tapRow(activity, R.id.appListView, 1, 0);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        waitFor(() -> activity.mStatus == BlueStatus.CONNECT && "安装失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(2002), band.deletedApps);
        assertEquals(List.of(2001, 2002), installedIds(activity));
    }

    @Test
    public void aBandWithoutTheDataCharacteristicConnects() throws Exception {
        FakeBand band = new FakeBand("Xiaomi Smart Band 7", BAND_MAC);
        // Passes if both rows still appear without CHAR_0017.
        band.lack(FakeBand.CHAR_0017);
        connected(band, "user14");
    }

    @Test
    public void aFailedMacQueryClosesTheScreen() throws Exception {
        bind("user15", BAND_MAC);
        // Another user is bound, but the screen asks for this one, so the MAC query fails and the
        // screen finishes.
        BLEActivityMi7Man activity = start(BLEActivityMi7Man.class, "nobody15", null);
        waitFor(activity::isFinishing);
    }

    @Test
    public void theScreenClosesWithBluetoothOff() throws Exception {
        // With Bluetooth off and no always-available scanning, the screen must still start and be
        // destroyed without throwing.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        bind("user16", BAND_MAC);
        ActivityController<BLEActivityMi7Man> controller = Robolectric.buildActivity(BLEActivityMi7Man.class,
                new Intent().putExtra("limitMac", "user16")).setup();
        waitFor(() -> !"".equals(controller.get().getBoundMac()));
        controller.destroy();
    }

    @Test
    public void aRefusedPermissionIsNotAskedAgainButTheNextOneIs() throws Exception {
        // After storage is refused, the next request is for fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, askedAfterRefusingStorage(BLEActivityMi7Man.class, "user17"));
    }
}
