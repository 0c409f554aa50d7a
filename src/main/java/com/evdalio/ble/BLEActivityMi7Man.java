/*
 * Runs a screen that finds a BLE device, connects to it and uninstalls apps from it. onCreate
 * fetches the bound MAC on a worker thread and reconnects to the saved address when the two match;
 * otherwise the button starts a timed scan whose results fill the device list. A connect passes
 * through gattCallback: the link comes up, services are discovered, then storeServices maps
 * characteristics by UUID and queues notification descriptor writes. Every GATT write goes through
 * pendingWrites and writeBusy, so only one is in flight and each write callback starts the next.
 * mStatus drives the button text, back-key blocking and whether queued writes run; an uninstall
 * stays WORKING until a reply or a 10-second timeout returns it to CONNECT.
 */
package com.evdalio.ble;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.device.AppInfo;
import com.evdalio.ble.device.DeviceListAdapter;
import com.evdalio.ble.status.BlueStatus;
import com.evdalio.ble.view.CircularProgressView;
import com.evdalio.ble.view.CustomTitleBar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import callback.Callback;
import app.devices.DeviceListView;
import ui.ConfirmDialog;
import gtr.GtrModel;
import gts.GtsModel;
import mi3.Mi3Model;
import mi5.Mi5Model;
import app.ble.support.AppInstallStore;
import app.ble.support.BandTimeCodec;
import support.ESTARBandService;
import app.ble.support.ByteHexDump;
import app.ble.support.MacApi;
import app.ble.support.WriteTask;
import app.ble.support.ToastUtils;

import tech.dratera.watchface.R;

public class BLEActivityMi7Man extends BaseActivity implements MacBindHost {

    public static final String TAG = "BLEActivity";

    public static final String PREF_BLE_ADDRESS = "BLE_ADDRESS";

    public static final String PREF_BLE_NAME = "BLE_NAME";

    public static final String PREF_LAST_SELECT_FOLDER = "LAST_SELECT_FOLDER";

    public static final String PREF_FAST_STEP = "FAST_STEP";

    public static final int REQUEST_ENABLE_BLUETOOTH = 2;

    /**
     * Request code that onActivityResult accepts but does nothing for.
     */
    public int ignoredRequestCode = 1000;

    /**
     * Actions of the broadcasts this activity sends for GATT events; ACTION_DATA_AVAILABLE carries
     * the characteristic value in EXTRA_DATA.
     */
    public static final String ACTION_GATT_CONNECTED = "com.yl.ble.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.yl.ble.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.yl.ble.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.yl.ble.ACTION_DATA_AVAILABLE";
    public static final String ACTION_CONNECTING_FAIL = "com.yl.ble.ACTION_CONNECTING_FAIL";
    /**
     * Template for 16-bit UUIDs inside the Bluetooth base UUID, so "FEE0" gives
     * 0000FEE0-0000-1000-8000-00805f9b34fb.
     */
    public static final String UUID_FORMAT = "0000%s-0000-1000-8000-00805f9b34fb"; //GATT UUID
    public static final String EXTRA_DATA = "com.yl.ble.EXTRA_DATA";

    public static final long CONNECT_TIMEOUT_MS = 20000;


    public static final UUID SERVICE_FEE0_UUID = UUID.fromString(String.format(UUID_FORMAT, "FEE0"));
    public static final UUID SERVICE_FEE1_UUID = UUID.fromString(String.format(UUID_FORMAT, "FEE1"));
    public static final UUID SERVICE_FF0D_UUID = UUID.fromString(String.format(UUID_FORMAT, "FF0D"));
    public static final UUID DESCRIPTOR_CONFIG_UUID = UUID.fromString(String.format(UUID_FORMAT, "2902"));
    public static final UUID CHARACTERISTIC_FF05_UUID = UUID.fromString(String.format(UUID_FORMAT, "FF05"));
    /**
     * Full 128-bit UUIDs outside the base range; uninstall commands are written to
     * CHAR_CONTROL_UUID, and notifications on CHAR_DATA_UUID are handled as their replies.
     */
    public static final UUID DEVICE_SERVICE_UUID = UUID.fromString("00001531-0000-3512-2118-0009af100700");
    public static final UUID CHAR_CONTROL_UUID = UUID.fromString("00000016-0000-3512-2118-0009af100700");
    public static final UUID CHAR_DATA_UUID = UUID.fromString("00000017-0000-3512-2118-0009af100700");

    //-------------Location permission---------------------------------
    public final int PERMISSION_CODE_LOCATION = 100;
    public final int PERMISSION_CODE_FINE_LOCATION = 102;
    public final int PERMISSION_CODE_ALL_FILES = 103;
    public final int PERMISSION_CODE_STORAGE = 101;
    public BluetoothAdapter mBluetoothAdapter;
    public DeviceListAdapter mDeviceListAdapter;
    public DeviceListView mAppListAdapter;
    public Button mButton;
    public CircularProgressView progress_bar;
    public TextView mTextViewProgress;
    /**
     * Screen state; it is changed through applyStatus so that the button text follows it.
     */
    public BlueStatus mStatus = BlueStatus.UNREADY;

    public Handler runHandler = new Handler();
    public int scanTime = 20;
    /**
     * Devices already seen in the current scan, so each one reaches the list only once; startScan
     * clears it.
     */
    public final List<BluetoothDevice> mFoundDevices = new ArrayList<>();
    public BluetoothDevice mBluetoothDevice;
    public BluetoothGatt mBluetoothGatt;
    /**
     * Holds the STATE_* values below; connectByAddress sets it to connecting and
     * onConnectionStateChange updates it.
     */
    public int connectionState;
    public final int STATE_DISCONNECTED = 0;
    public final int STATE_CONNECTING = 1;
    public final int STATE_CONNECTED = 2;
    /**
     * Characteristic by UUID across all discovered services, filled by storeServices; null until a
     * discovery has found characteristics.
     */
    public Map<UUID, BluetoothGattCharacteristic> mAvailableCharacteristics;
    public WriteTask pendingTask = null;
    /**
     * Set by persistDevice from the connected device's name.
     */
    public String deviceModel;

    public Map<String, List> modelLists;

    /**
     * True while one write is in flight. The write callbacks clear it and start the next queued
     * write.
     */
    public boolean writeBusy = false;
    public List<WriteTask> pendingWrites = new ArrayList<>();
    /**
     * Android delivers these callbacks off the main thread, so list and view changes made from
     * here are posted to it.
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            final BluetoothGattCharacteristic characteristic) {
            addLog("CharacteristicChanged UUID=" + characteristic.getUuid() + ",Data=" + ByteHexDump.toHex(characteristic.getValue()));
            UUID characteristicUuid = characteristic.getUuid();
            // Only CHAR_DATA_UUID notifications are acted on, and only while responsesEnabled is
            // true; the other two UUIDs just go on to the broadcast.
            if (ESTARBandService.CHAR_00001531_UUID.equals(characteristicUuid)) {

            } else if (CHAR_CONTROL_UUID.equals(characteristicUuid)) {

            } else if (CHAR_DATA_UUID.equals(characteristicUuid)) {
                if (responsesEnabled){
                    handleFirmwareResponse(characteristic.getValue());
                }
            }

            // Every notification, matched or not, is broadcast with its value.
            sendCharacteristicBroadcast(ACTION_DATA_AVAILABLE, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         final BluetoothGattCharacteristic characteristic,
                                         int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            addLog("CharacteristicRead UUID=" + characteristic.getUuid() + ",Data=" + ByteHexDump.toHex(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            UUID charUuid = characteristic.getUuid();
            addLog("CharacteristicWrite UUID=" + charUuid);
            if (charUuid.equals(ESTARBandService.CHAR_00001532_UUID)) {
            } else {

            }
            // This runs whatever the status, so a failed write still frees the queue for the next
            // one.
            writeBusy = false;
            sendNextWrite();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A descriptor write frees the queue as a characteristic write does.
            writeBusy = false;
            sendNextWrite();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // discoverServices leads to onServicesDiscovered, which finishes the connect; the
            // status argument is not checked here.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = STATE_CONNECTED;
                sendBroadcastAction(ACTION_GATT_CONNECTED);
                addLog("STATE_CONNECTED");
                mBluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = STATE_DISCONNECTED;
                sendBroadcastAction(ACTION_GATT_DISCONNECTED);
                addLog("STATE_DISCONNECTED");
                // A disconnect also forgets the saved address, so the next start of the screen
                // won't reconnect to it by itself.
                resetToReady();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // On failure the status goes back to READY, so the button offers a new scan.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // storeServices also queues the notification descriptor writes.
                storeServices(gatt.getServices());
                applyStatus(BlueStatus.CONNECT);
                hideLoading();
                ToastUtils.showToast(getContext(), "设备已连接");
                // persistDevice adds the connected device back, so after a connect the list holds
                // only that device. The list is changed on the main thread.
                runOnUiThread(() -> {
                    mDeviceListAdapter.clearDevices();
                    persistDevice(mBluetoothDevice);
                });
                // Switches the screen from the scan controls to the app list, which
                // setProgressMode reloads.
                setProgressMode(false);

            } else {
                hideLoading();
                ToastUtils.showToast(getContext(), "连接失败");
                applyStatus(BlueStatus.READY);
            }
        }
    };

    public boolean restartBluetooth = false;

    public final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            addLog(device.getName() + ": " + (scanRecord == null ? -1 : scanRecord.length));
            addFoundDevice(device, (short) rssi);
        }
    };
    public Handler scanHandler;
    public AppInfo currentAppItem = null;

    /**
     * Replaces the contents of the app list view with the apps AppInstallStore has saved.
     */
    public void reloadAppList() {
        refreshAppList(AppInstallStore.loadInstalledApps(this));
    }


    /**
     * Gate for passing CHAR_DATA_UUID notifications to handleFirmwareResponse.
     */
    public boolean responsesEnabled = true;
    /**
     * Set from MacApi.fetchUserMac; a null result ends the activity in onCreate, and picking a
     * device with another MAC offers to change it.
     */
    public String boundMac = "";
    /**
     * Read from the "limitMac" intent extra and passed to the MacApi calls.
     */
    public String limitMac = "";
    /**
     * Set to "1" once an uninstall command has been queued.
     */
    public String firmwareState = "0";

    /**
     * Builds a 16-byte key from the "authkey" setting of the current device, so mBluetoothDevice
     * must be set. A 34-character value that starts with "0x" is read as 32 hex digits, which
     * makes 16 bytes; any other value uses the string's bytes in the platform charset. At most 16
     * bytes are copied and the rest stay zero, so "abc" gives 61 62 63 followed by 13 zero bytes.
     */
    public final byte[] loadAuthKey() {
        byte[] authKey = new byte[16];
        SharedPreferences deviceSettings = getDeviceSettings(mBluetoothDevice.getAddress());
        String authkey = deviceSettings.getString("authkey", null);
        if (authkey != null && !authkey.isEmpty()) {
            byte[] authkeyBytes = authkey.getBytes();
            if (authkey.length() == 34 && authkey.substring(0, 2).equals("0x")) {
                authkeyBytes = hexToBytes(authkey.substring(2));
            }

            int lengthToCopy = Math.min(authkeyBytes.length, 16);
            System.arraycopy(authkeyBytes, 0, authKey, 0, lengthToCopy);
        }

        return authKey;
    }


    /**
     * Clearing uiHandler first cancels the 10-second timeout that startDeleteFirmware posted, even
     * when no uninstall is running.
     */
    public final void handleFirmwareResponse(byte[] value) {
        uiHandler.removeCallbacksAndMessages(null);

        if (mStatus != BlueStatus.WORKING) {
            addLog("Not warking now.");
            return;
        }

        String hex = ByteHexDump.toHex(value);

        // A reply whose hex starts with the same two bytes as the uninstall header counts as
        // success: the app is removed from the stored list and the view is reloaded. Either way
        // the status returns to CONNECT.
        if (hex.startsWith("0307")) {
            ToastUtils.showToast(getContext(), "删除成功");
            AppInstallStore.removeApp(currentAppItem, this);
            reloadAppList();
            applyStatus(BlueStatus.CONNECT);
        } else {
            addLog("Unexpected response during firmware update: " + hex);
            applyStatus(BlueStatus.CONNECT);
            ToastUtils.showToast(getContext(), "安装失败");
        }
    }

    /**
     * Scan results only add devices, and the signal strength passed on is always 0.
     */
    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            BluetoothDevice device = result.getDevice();
            addFoundDevice(device, (short) 0);
        }
    };
    /**
     * Seconds elapsed in the current scan, counted by the timer in startScan.
     */
    public int scanSecond = 0;
    public int totalBytes;
    public int sentBytes;
    /**
     * Takes a percentage in msg.what and shows it on the progress view; this Handler is built on
     * the main thread, so write tasks can update the view through it from other threads.
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progress_bar.setProgress(msg.what);
            progress_bar.setText(progress_bar.getProgress() + "%");
        }
    };


    /**
     * Watches adapter state changes; it is registered in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    // Only acts on an off transition that startScan(true) asked for. Scanning
                    // again with the adapter off sends the user to the enable prompt, and
                    // onActivityResult then starts the scan.
                    if (restartBluetooth) {
                        restartBluetooth = false;
                        startScan(false);
                    }
                    break;
            }
        }
    };

    /**
     * An invalid address leaves mBluetoothDevice null, which shows a toast, clears the saved
     * address and returns false. Otherwise scanning stops, a loading view appears and connectGatt
     * starts a direct connection (autoConnect false) whose events reach gattCallback. True only
     * means the attempt has started.
     */
    public final boolean connectByAddress(String devAdd) {
        mBluetoothDevice = null;
        addLog("connect by address" + " " + devAdd);
        if (!BluetoothAdapter.checkBluetoothAddress(devAdd)) {
            addLog("devAdd un effient!");
        } else {
            mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(devAdd);// 根据蓝牙设备的MAC地址获取一个远端的蓝牙设备
            addLog("Get Device By Address : " + mBluetoothDevice.getName());
        }
        if (mBluetoothDevice == null) {
            addLog("device not found");
            ToastUtils.showToast(getContext(), "无法连接到该设备");
            clearBoundAddress();
            return false;
        }
        mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        showLoading("设备连接中...");
        addLog("connectGatt");
        // The GATT object is kept so that onConnectionStateChange can call discoverServices on it.
        mBluetoothGatt = mBluetoothDevice.connectGatt(this, false, gattCallback);
        connectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * Forgets the current device and the saved address and name, so onCreate won't reconnect on
     * the next start.
     */
    public final void clearBoundAddress() {
        mBluetoothDevice = null;
        super.setSharePre(PREF_BLE_ADDRESS, null);
        super.setSharePre(PREF_BLE_NAME, null);
    }

    public final void resetToReady() {
        applyStatus(BlueStatus.READY);
        clearBoundAddress();
    }

    /**
     * Does nothing without an open GATT. close releases the client after the disconnect, the field
     * is cleared so later calls skip, and the screen goes back to the scan controls.
     */
    public void disconnectGatt() {
        if (mBluetoothGatt == null) {
            return;
        }
        addLog("disconnect");
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        setProgressMode(true);
    }

    public Handler uiHandler = new Handler();

    /**
     * Refused while an uninstall is running; otherwise drops the device list, the link and the
     * saved address.
     */
    public void resetDevice() {
        if (BlueStatus.WORKING == mStatus) {
            ToastUtils.showToast(getContext(), "正在安装中，请稍候");
            return;
        }
        applyStatus(BlueStatus.READY);
        mDeviceListAdapter.clearDevices();
        disconnectGatt();
        clearBoundAddress();
    }

    /**
     * Starts the head of the queue when no write is in flight. writeBusy stays true until
     * onCharacteristicWrite or onDescriptorWrite clears it and calls back here, so writes go out
     * one at a time in queue order. The method is synchronized because both GATT callbacks and the
     * main thread call it.
     */
    public synchronized void sendNextWrite() {
        if (writeBusy) return;
        if (pendingWrites.size() > 0) {
            writeBusy = true;
            WriteTask task = pendingWrites.get(0);
            if (task != null)
                task.execute();
            pendingWrites.remove(0);
        }
    }

    /**
     * Position of the character among the uppercase hex digits, so 'B' gives 11; callers uppercase
     * the string first.
     */
    public static byte hexCharToValue(char hexChar) {
        return (byte) "0123456789ABCDEF".indexOf(hexChar);
    }

    /**
     * Turns pairs of hex digits, in either case, into bytes and expects an even length. For
     * example "0A1F" gives 0x0A (0<<4 + 10) and then 0x1F (1<<4 + 15 = 31).
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] bArr = new byte[(len / 2)];
        for (int i = 0; i < len; i += 2) {
            bArr[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return bArr;
    }

    /**
     * Uppercases the string, then turns two digits into each byte. The byte count is half the
     * length rounded down, so a trailing odd digit is dropped: "1a2" gives one byte, 0x1A (26).
     * Null or empty input gives null.
     */
    public static byte[] parseHexString(String hexToParse) {
        if (hexToParse == null || hexToParse.equals("")) {
            return null;
        }
        String upperHex = hexToParse.toUpperCase();
        int length = upperHex.length() / 2;
        char[] hexChars = upperHex.toCharArray();
        byte[] ret = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            ret[i] = (byte) (hexCharToValue(hexChars[pos + 1]) | (hexCharToValue(hexChars[pos]) << 4));
        }
        return ret;
    }

    /**
     * The hex after the header becomes UTF-8 text of entries split by ';'. Each entry is cut at
     * its first '-' into a hex title, and that title also gives the type. For "1A2B-x;FF-y" the
     * items are type 6699 titled "1A2B" and type 255 titled "FF". Only the encoding exception is
     * caught; other failures reach the caller.
     */
    public static List<AppInfo> parseAppItems(String hexToParse) {
        List<AppInfo> items = new ArrayList<>();
        try {
            // the app list follows a fixed-length header
            hexToParse = hexToParse.substring(54);
            System.out.println(hexToParse);
            final byte[] bytes = parseHexString(hexToParse);
            String apps = new String(bytes, "utf-8");
            System.out.println(apps);
            String[] entries = apps.split(";");
            for (String entry : entries) {
                String title = entry.split("-")[0];
                int type = Integer.parseInt(title, 16);
                items.add(new AppInfo(type, title));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Indexes each characteristic of each service by its UUID, then enables notifications. When
     * two services hold the same UUID, the later service's characteristic wins. A null list is
     * logged and returns without enabling notifications.
     */
    public final void storeServices(List<BluetoothGattService> gattServices) {
        addLog("gattServicesDiscovered");
        if (gattServices == null) {
            addLog("No gatt services discovered: null!");
            return;
        }
        Map<UUID, BluetoothGattCharacteristic> available = new HashMap<UUID, BluetoothGattCharacteristic>();
        for (BluetoothGattService gattService : gattServices) {
            final UUID uuidService = gattService.getUuid();
            addLog(uuidService.toString());
            addLog("discovered supported service: " + uuidService.toString());
            final List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            if (gattCharacteristics == null || gattCharacteristics.isEmpty()) {
                addLog("Supported LE service " + uuidService + "did not return any characteristics");
                continue;
            }

            Map<UUID, BluetoothGattCharacteristic> lastChars;
            lastChars = new HashMap<UUID, BluetoothGattCharacteristic>(gattCharacteristics.size());

            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                final UUID uuidChar = gattCharacteristic.getUuid();
                lastChars.put(uuidChar, gattCharacteristic);
                addLog("    characteristic: " + uuidChar);
            }
            available.putAll(lastChars);
            // The field takes the shared map only once a service with characteristics has been
            // seen, so it stays unchanged when no service has any.
            mAvailableCharacteristics = available;
        }
        enableNotifications();
    }

    /**
     * Returns null before any discovery, and also for a UUID the device lacks.
     */
    public BluetoothGattCharacteristic getCharacteristic(UUID characteristicUuid) {
        if (mAvailableCharacteristics == null) {
            addLog("mAvailableCharacteristics == null");
            return null;
        }
        return mAvailableCharacteristics.get(characteristicUuid);
    }


    /**
     * One preferences file per device, named after its address; a null or empty address gives
     * null.
     */
    public SharedPreferences getDeviceSettings(String deviceAddress) {
        if (deviceAddress == null || deviceAddress.isEmpty()) {
            return null;
        }
        return getSharedPreferences("devicesettings_" + deviceAddress, MODE_PRIVATE);
    }

    /**
     * BluetoothDevice equality is by address, so repeated adverts from one device add it only once
     * per scan; rssi is not used.
     */
    public final void addFoundDevice(BluetoothDevice newDevice, short rssi) {
        if (!mFoundDevices.contains(newDevice)) {
            addLog("found device: " + newDevice.getName() + ", " + newDevice.getAddress());
            mFoundDevices.add(newDevice);
            mDeviceListAdapter.onDeviceDiscovered(newDevice);
        }
    }


    /**
     * On confirm the app is remembered so that handleFirmwareResponse can remove it after a
     * success, and then the uninstall command for its type is sent.
     */
    public final void showUninstallDialog(AppInfo item) {
        new ConfirmDialog(BLEActivityMi7Man.this, R.style.dialogs, "确定要卸载" + item.title + "吗？", new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    dialog.dismiss();
                    currentAppItem = item;
                    startDeleteFirmware(currentAppItem.type);
                }
            }
        }).setNegativeText("取消").setPositiveText("确定").show();
    }

    /**
     * The result arrives in onCharacteristicRead, which only logs it.
     */
    public void readStatusCharacteristic() {
        BluetoothGattCharacteristic statusCharacteristic = getCharacteristic(ESTARBandService.CHAR_00000006_UUID);
        mBluetoothGatt.readCharacteristic(statusCharacteristic);
    }


    public final void addLog(final String text) {
        Log.d("tag", text);
    }

    /**
     * Listens for the adapter going on or off, so that a restart asked for by startScan(true) can
     * go on.
     */
    public final void registerStateReceiver() {

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateReceiver, filter);
    }

    /**
     * Removes the app only from the stored list; nothing is sent to the device.
     */
    public final void showRemoveFromListDialog(AppInfo item) {
        new ConfirmDialog(BLEActivityMi7Man.this, R.style.dialogs, "确定从列表中移除" + item.title + "吗？（仅从此列表移除，非小程序卸载）", new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    dialog.dismiss();
                    AppInstallStore.removeApp(item, BLEActivityMi7Man.this);
                    reloadAppList();
                }
            }
        }).setNegativeText("取消").setPositiveText("确定").show();
    }

    /**
     * Clears the view and then adds the items in order; an empty list leaves the view empty.
     */
    public final void refreshAppList(List<AppInfo> items) {
        mAppListAdapter.clearDevices();
        if (items.size() > 0) {
            for (AppInfo item : items) {
                mAppListAdapter.addDevice(item);
            }
        }
    }

    /**
     * Back is swallowed while an uninstall runs, so the activity and its GATT link stay alive.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (BlueStatus.WORKING == mStatus) {
                ToastUtils.showToast(getContext(), "安装中，请勿退出应用");
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public final void sendBroadcastAction(String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * The raw value travels under EXTRA_DATA.
     */
    public final void sendCharacteristicBroadcast(String action, BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        sendBroadcast(intent);
    }

    /**
     * Adds a write to the queue and tries to start it. The task runs later, when it reaches the
     * head, and does nothing unless the status is WORKING at that moment. Data packets add to
     * sentBytes and post the percentage, so 500 of 2000 bytes posts 25.
     */
    public void queueWrite(UUID charUuid, byte[] data) {
        pendingWrites.add(new WriteTask() {
            @Override
            public void execute() {
                if (mStatus != BlueStatus.WORKING) return;
                // data packets only advance the progress, others are logged
                if (ESTARBandService.CHAR_00001532_UUID != charUuid) {
                    addLog("SendData " + charUuid.toString() + ",Data=" + ByteHexDump.toHex(data));
                } else {
                    sentBytes += data.length;
                    progressHandler.sendEmptyMessage(sentBytes * 100 / totalBytes);
                }
                BluetoothGattCharacteristic characteristic = getCharacteristic(charUuid);
                characteristic.setValue(data);
                mBluetoothGatt.writeCharacteristic(characteristic);
            }
        });
        sendNextWrite();
    }

    /**
     * Sends the uninstall command for the app appId (its AppInfo type). 0 is rejected before anything is
     * queued. Any earlier queued writes are dropped.
     */
    public void startDeleteFirmware(int appId) {
        if (appId == 0) {
            ToastUtils.showToast(getContext(), "压缩包读取错误");
            return;
        }
        // Clearing drops writes left from before, so the uninstall header is next in line.
        pendingWrites.clear();
        // WORKING must be set before queueing, because queued tasks skip themselves under any
        // other status.
        applyStatus(BlueStatus.WORKING);
        // The template header is copied, and its last four bytes are overwritten with the encoded
        // appId in the order encodeInt32 returns them.
        byte[] appIdBytes = BandTimeCodec.encodeInt32(appId);
        byte[] header = parseHexString("030700570014000000A000020103000000000000000000000000002B670000");
        // the last four bytes carry the app id
        header[header.length - 4] = appIdBytes[0];
        header[header.length - 3] = appIdBytes[1];
        header[header.length - 2] = appIdBytes[2];
        header[header.length - 1] = appIdBytes[3];
        queueWrite(CHAR_CONTROL_UUID, header);
        firmwareState = "1";
        ToastUtils.showToast(getContext(), "正在删除中，请稍候");
        // Timeout: unless a CHAR_DATA_UUID reply reaches handleFirmwareResponse within 10 seconds,
        // which removes this runnable, the status falls back to CONNECT.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addLog("Error on sendFw");
                applyStatus(BlueStatus.CONNECT);
            }
        }, 10000);
    }

    /**
     * Queues a one-byte command; like every queued task it is only written while the status is
     * WORKING.
     */
    public void sendStartCommand() {
        final byte[] cmd = new byte[]{5};
        queueWrite(ESTARBandService.CHAR_00001531_UUID, cmd);
    }

    /**
     * Each of the four characteristics needs a configuration descriptor; those the device lacks or
     * without one are skipped. An exception while enabling one is logged, and the loop goes on with
     * the rest. The descriptor writes wait in pendingWrites, as only one GATT write may be pending;
     * what an earlier link left there is dropped.
     */
    public void enableNotifications() {

        addLog("setBleNotification");
        if (mBluetoothGatt == null) {
            sendBroadcastAction(ACTION_CONNECTING_FAIL);
            return;
        }
        // writeBusy is reset as well, so the first descriptor write can start even if the previous
        // link ended with a write still marked in flight.
        pendingWrites.clear();
        writeBusy = false;
        UUID[] uuids = new UUID[]{ESTARBandService.CHAR_00001531_UUID, ESTARBandService.CHAR_00000006_UUID, CHAR_CONTROL_UUID, CHAR_DATA_UUID};
        addLog("addNotifis");
        for (UUID uuid : uuids) {
            BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
            BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(DESCRIPTOR_CONFIG_UUID);
            if (descriptor == null) continue;
            // The value is set now, and the queued lambda writes the descriptor with it when its
            // turn comes.
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            try {
                pendingWrites.add(() -> mBluetoothGatt.writeDescriptor(descriptor));
                // Enables local delivery to onCharacteristicChanged; the queued descriptor write
                // turns notifications on at the device.
                mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                addLog("addNotifi = " + uuid);
            } catch (Exception e) {
                addLog("Error on addNotifi = " + uuid);
            }
        }
        sendNextWrite();
    }

    /**
     * Stores the state and sets the button text; CONNECT leaves the text as it was. It can be
     * called from any thread, because the text change is posted to the main looper.
     */
    public final void applyStatus(BlueStatus status) {
        this.mStatus = status;
        if (BlueStatus.UNREADY.equals(status) || BlueStatus.READY.equals(this.mStatus)) {
            showStatusText("重新查找设备");
        } else if (BlueStatus.SCANING.equals(this.mStatus)) {
            showStatusText("查找设备中");
        } else if (BlueStatus.CONNECT.equals(this.mStatus)) {

        } else if (BlueStatus.WORKING.equals(this.mStatus)) {
            showStatusText("安装中，请稍后");
        } else if (BlueStatus.DONE.equals(this.mStatus)) {
            showStatusText("安装完成");
        }

    }

    /**
     * Posts to the main looper because applyStatus is also called from GATT callbacks.
     */
    public final void showStatusText(String text) {
        new Handler(getContext().getMainLooper()).post(() -> mButton.setText(text));
    }

    /**
     * Saves the address and name for the next start and adds the device to the list with the flag
     * true. deviceModel is picked by exact match of the device name against each model's name
     * pattern, in order; a name that matches none falls back to "mi4".
     */
    public final void persistDevice(BluetoothDevice newDevice) {
        super.setSharePre(PREF_BLE_ADDRESS, newDevice.getAddress());
        super.setSharePre(PREF_BLE_NAME, newDevice.getName());
        mDeviceListAdapter.addDevice(newDevice, true);
        if (new GtsModel().getNamePattern().equals(newDevice.getName())) {
            deviceModel = "gts";
        } else if (new GtrModel().getNamePattern().equals(newDevice.getName())) {
            deviceModel = "gtr";
        } else if (new Mi3Model().getNamePattern().equals(newDevice.getName())) {
            deviceModel = "mi3";
        } else if (new Mi5Model().getNamePattern().equals(newDevice.getName())) {
            deviceModel = "mi5";
        } else {
            deviceModel = "mi4";
        }
    }

    /**
     * Shows the bound MAC and puts the target MAC in the input; confirming only closes the dialog.
     */
    public final void showBindDialog(String targetMac){
        String message="当前绑定的MAC："+ boundMac.trim()+"\n"+"选择设备的MAC：";
        new ConfirmDialog(BLEActivityMi7Man.this, R.style.dialogs, message, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    dialog.dismiss();
                }
            }
        }).setNegativeText("取消").setPositiveText("确定").setInputText(targetMac).show();
    }

    /**
     * Canceled or failed results are ignored; if the user refuses to turn Bluetooth on,
     * mBluetoothAdapter stays null and the next startScan asks again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ignoredRequestCode) {

        } else if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            // startScan clears the adapter field before asking to enable Bluetooth, so it is
            // fetched again here.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            applyStatus(BlueStatus.READY);
            startScan(false);
        }
    }

    /**
     * Sets up views and listeners, then fetches the bound MAC off the main thread while the
     * permission chain starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerStateReceiver();
        setContentView(R.layout.activity_mi7_man);
        this.findViewById(R.id.tv_more).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        limitMac = getIntent().getStringExtra("limitMac");
        CustomTitleBar titlebar = findViewById(R.id.titlebar);
        titlebar.setLeftIconOnClickListener(view -> {
            if (BlueStatus.WORKING == mStatus) {
                ToastUtils.showToast(getContext(), "安装中，请勿退出应用");
            } else {
                finish();
            }
        });


        // Picking a device goes through DeviceSelectListener; the second listener resets the
        // device.
        mDeviceListAdapter = new DeviceListAdapter(this, R.id.deviceList, new DeviceSelectListener(this),
                item -> resetDevice());
        // Each app has two actions: the first offers removal from the stored list, the second
        // offers an uninstall.
        mAppListAdapter = new DeviceListView(this, R.id.appListView,
                app -> showRemoveFromListDialog(app), app -> showUninstallDialog(app));
        progress_bar = findViewById(R.id.progress_bar);
        progress_bar.setProgress(0);
        progress_bar.setText(progress_bar.getProgress() + "%");
        mButton = findViewById(R.id.button);
        // The button acts by status: UNREADY and READY start a scan, SCANING stops it, WORKING
        // shows a toast, and the others do nothing.
        mButton.setOnClickListener(view -> {
            if (BlueStatus.UNREADY.equals(mStatus)) {
                startScan(false);
            } else if (BlueStatus.READY.equals(mStatus)) {
                startScan(false);
            } else if (BlueStatus.SCANING.equals(mStatus)) {
                stopScanning();
            } else if (BlueStatus.CONNECT.equals(mStatus)) {

            } else if (BlueStatus.WORKING.equals(mStatus)) {
                ToastUtils.showToast(getContext(), "正在安装中，请稍候");
            } else if (BlueStatus.DONE.equals(mStatus)) {

            }
        });

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on this worker thread; the result is handled on the main looper.
                boundMac = MacApi.fetchUserMac(limitMac);
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (boundMac == null) {
                            ToastUtils.showToast(getContext(), "查询用户信息错误");
                            finish();
                        } else {
                            // Auto-connect happens only when Bluetooth is on, an address is saved
                            // and it matches the bound MAC after trimming; a mismatch only shows a
                            // toast.
                            if (!(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())) {
                                String address = getSharedPre(PREF_BLE_ADDRESS);
                                if (!(address == null || "".equals(address))) {
                                    if (!address.trim().equals(boundMac.trim())) {
                                        ToastUtils.showToast(getContext(), "MAC地址与绑定不一致，当前绑定的MAC地址为" + boundMac);
                                    } else {
                                        connectByAddress(address);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }).start();
        requestPermission();
        // Starts on the scan controls; onServicesDiscovered switches to the app list.
        setProgressMode(true);
    }

    @Override
    public void onDestroy() {
        // The LE scanner is null while Bluetooth is off.
        if (mBluetoothAdapter != null && mBluetoothAdapter.getBluetoothLeScanner() != null) {
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        unregisterReceiver(stateReceiver);
        disconnectGatt();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, ends the permission chain until
        // requestPermission is called again.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case PERMISSION_CODE_LOCATION:
                // Every answer re-runs the chain, which asks for the next permission still
                // missing and not yet asked.
                requestPermission();
                break;
            case PERMISSION_CODE_FINE_LOCATION:
            case PERMISSION_CODE_ALL_FILES:
            case PERMISSION_CODE_STORAGE:
                requestPermission();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the activity itself, used as the context for toasts, dialogs and handlers.
     */
    public final Context getContext() {
        return BLEActivityMi7Man.this;
    }

    /**
     * MacBindHost accessors; setBoundMac is called from the worker thread of MacChangeTask.
     */
    public String getLimitMac() {
        return limitMac;
    }

    public String getBoundMac() {
        return boundMac;
    }

    public void setBoundMac(String mac) {
        boundMac = mac;
    }

    /**
     * Starts a 30-second LE scan. Without coarse location it only asks for that permission and
     * returns. With turnOffBt it switches the adapter off and returns, and stateReceiver calls
     * startScan(false) once the adapter is off.
     */
    public final void startScan(boolean turnOffBt) {
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_CODE_LOCATION);
            return;
        }
        // Any open link is closed before scanning.
        disconnectGatt();

        if (turnOffBt && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            restartBluetooth = true;
            mBluetoothAdapter.disable();
            return;
        }

        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            // Stopping first keeps scanCallback registered only once, and the lists are emptied so
            // found devices are reported anew.
            stopScanning();
            mFoundDevices.clear();
            mDeviceListAdapter.clearDevices();
            mBluetoothAdapter.getBluetoothLeScanner().startScan(scanCallback);
            applyStatus(BlueStatus.SCANING);
            scanHandler = new Handler();
            scanSecond = 0;
            // Ticks once a second while SCANING, showing scanSecond * 100 / 30, so 15 s shows 50.
            // On tick 31 it resets to 0 and stops the scan. Leaving SCANING any other way resets
            // the view on the next tick and ends the loop.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (mStatus == BlueStatus.SCANING) {
                        scanSecond += 1;
                        progress_bar.setProgress(scanSecond * 100 / 30);
                        progress_bar.setText(scanSecond + "s");
                        if (scanSecond > 30) {
                            progress_bar.setProgress(0);
                            progress_bar.setText("0%");
                            stopScanning();
                        } else {
                            scanHandler.postDelayed(this, 1000);
                        }
                    } else {
                        progress_bar.setProgress(0);
                        progress_bar.setText("0%");
                    }
                }
            };
            scanHandler.postDelayed(runnable, 100);
        } else {
            // Cleared so that onActivityResult fetches the adapter again once the user turns
            // Bluetooth on.
            mBluetoothAdapter = null;
            Intent turnOnIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(turnOnIntent, REQUEST_ENABLE_BLUETOOTH);
        }
    }

    /**
     * Only a scanning state drops to READY, so stopping during a connect or an uninstall keeps
     * that status.
     */
    public final void stopScanning() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        if (BlueStatus.SCANING == mStatus) {
            applyStatus(BlueStatus.READY);
        }
    }

    /**
     * Permissions requestPermission has asked for on this screen; each is asked once, so a refusal
     * moves on to the next one instead of asking again.
     */
    public final Set<String> askedPermissions = new HashSet<>();

    /**
     * Asks for one missing permission not yet asked per call, in a fixed order: storage, fine
     * location, coarse location, then scan, advertise and connect on API 31+. Once all are granted
     * or asked, API 30+ opens the all-files settings page if that access is missing.
     */
    public final void requestPermission() {
        int sdkInt = Build.VERSION.SDK_INT;
        String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Set.add returns false for a permission already asked, so each branch fires at most once
        // per activity instance, even after a refusal.
        if (checkSelfPermission(STORAGE_PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED
                && askedPermissions.add(STORAGE_PERMISSIONS[0])) {
            requestPermissions(STORAGE_PERMISSIONS, PERMISSION_CODE_STORAGE);
        }
        else if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && askedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION)) {
            this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_CODE_FINE_LOCATION);
            return;
        } else if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && askedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_CODE_LOCATION);
            return;
        } else if (sdkInt >= Build.VERSION_CODES.S && checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                && askedPermissions.add(Manifest.permission.BLUETOOTH_SCAN)) {
            this.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN}, PERMISSION_CODE_LOCATION);
        } else if (sdkInt >= Build.VERSION_CODES.S && checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED
                && askedPermissions.add(Manifest.permission.BLUETOOTH_ADVERTISE)) {
            this.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_ADVERTISE}, PERMISSION_CODE_LOCATION);
            return;
        } else if (sdkInt >= Build.VERSION_CODES.S && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                && askedPermissions.add(Manifest.permission.BLUETOOTH_CONNECT)) {
            this.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, PERMISSION_CODE_LOCATION);
            return;
        } else if (sdkInt >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + getPackageName());//应用包名，跳转到此应用的文件管理权限页
                intent.setData(uri);
                startActivityForResult(intent, PERMISSION_CODE_ALL_FILES);
            }
        }
    }

    /**
     * true shows the scan controls and hides the app views; false does the reverse and reloads the
     * app list. The change is posted to the main looper, so GATT callbacks can call this.
     */
    public final void setProgressMode(boolean isScanMode) {
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isScanMode) {
                    findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                    findViewById(R.id.button).setVisibility(View.VISIBLE);
                    findViewById(R.id.textView9).setVisibility(View.VISIBLE);
                    findViewById(R.id.textView7).setVisibility(View.VISIBLE);
                    findViewById(R.id.textView8).setVisibility(View.VISIBLE);
                    findViewById(R.id.appView2).setVisibility(View.GONE);
                    findViewById(R.id.appView3).setVisibility(View.GONE);
                    findViewById(R.id.appListView).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    findViewById(R.id.button).setVisibility(View.GONE);
                    findViewById(R.id.textView9).setVisibility(View.GONE);
                    findViewById(R.id.textView7).setVisibility(View.GONE);
                    findViewById(R.id.textView8).setVisibility(View.GONE);
                    findViewById(R.id.appView2).setVisibility(View.VISIBLE);
                    findViewById(R.id.appView3).setVisibility(View.VISIBLE);
                    findViewById(R.id.appListView).setVisibility(View.VISIBLE);
                    reloadAppList();
                }
            }
        });
    }

    /**
     * Confirming runs MacChangeConfirmListener with the target MAC, and the callback runs after a
     * successful change.
     */
    public final void showChangeMacDialog(String targetMac, Callback callback) {
        String message = "当前绑定的MAC：" + boundMac.trim() + "\n" + "是否自助修改为选择设备的MAC？（10天内可自助修改两次，超过需要在米坛提工单修改）";
        new ConfirmDialog(BLEActivityMi7Man.this, R.style.dialogs, message, new MacChangeConfirmListener(this, targetMac, callback)).setNegativeText("取消").setPositiveText("确定").setInputText(targetMac).show();
    }


}
