/*
 * Runs a firmware installer for a Bluetooth LE wearable. It scans for devices, connects over GATT,
 * maps the discovered characteristics and turns on notifications. It then streams a
 * gzip-compressed firmware file to the device. Control flows from the button or a saved address
 * through startScan and connectByAddress into gattCallback, which fills availableCharacteristics,
 * calls setBleNotification and then onDeviceConnected to pick deviceModel. An install starts in
 * startInstall, and each response notification on 1531 moves handleNotification to the next step.
 * Every GATT write passes through pendingWrites and runNextWrite, which share writeBusy. The
 * status field gates the button, the back key and each queued write.
 */
package com.evdalio.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.device.DeviceEventListener;
import com.evdalio.ble.device.DeviceItem;
import com.evdalio.ble.device.DeviceListAdapter;
import com.evdalio.ble.info.battery.BatteryState;
import com.evdalio.ble.status.BlueStatus;
import com.evdalio.ble.util.HuamiFirmwareType;
import com.evdalio.ble.view.CircularProgressView;
import com.evdalio.ble.view.CustomTitleBar;
import com.leon.lfilepickerlibrary.LFilePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.ble.support.BandTimeCodec;
import app.ble.support.ByteHexDump;
import support.ESTARBandService;
import app.ble.support.FirmwareFile;
import app.devices.FirmwareTypeDetector;
import app.ble.support.ToastUtils;
import app.ble.support.WriteTask;

import mi3.Mi3Model;
import mi5.Mi5FirmwareFile;
import mi5.Mi5Model;
import archive.GzipDecompressor;
import gtr.GtrFirmwareFile;
import gtr.GtrModel;
import gts.GtsFirmwareFile;
import gts.GtsModel;
import battery.BatteryInfoParser;

import tech.dratera.watchface.R;

public class BLEActivityBK extends BaseActivity {
    public static final String TAG = "BLEActivity";
    public static final String KEY_BLE_ADDRESS = "BLE_ADDRESS";
    public static final String KEY_BLE_NAME = "BLE_NAME";
    public static final String KEY_LAST_SELECT_FOLDER = "LAST_SELECT_FOLDER";
    public static final String KEY_FAST_STEP = "FAST_STEP";
    public static final String ACTION_GATT_CONNECTED = "com.yl.ble.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.yl.ble.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.yl.ble.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.yl.ble.ACTION_DATA_AVAILABLE";
    public static final String ACTION_CONNECTING_FAIL = "com.yl.ble.ACTION_CONNECTING_FAIL";
    public static final String EXTRA_DATA = "com.yl.ble.EXTRA_DATA";
    /**
     * Expands a 16-bit id on the Bluetooth base UUID, e.g. "FEE0" gives
     * 0000FEE0-0000-1000-8000-00805f9b34fb.
     */
    public static final String UUID_FORMAT = "0000%s-0000-1000-8000-00805f9b34fb";
    public static final UUID UUID_SERVICE_FEE0 = UUID.fromString(String.format(UUID_FORMAT, "FEE0"));
    public static final UUID UUID_SERVICE_FEE1 = UUID.fromString(String.format(UUID_FORMAT, "FEE1"));
    public static final UUID UUID_CHAR_FF0D = UUID.fromString(String.format(UUID_FORMAT, "FF0D"));
    /**
     * 2902 is the standard Client Characteristic Configuration descriptor, written in
     * setBleNotification to switch on notifications.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString(String.format(UUID_FORMAT, "2902"));
    public static final UUID UUID_CHAR_FF05 = UUID.fromString(String.format(UUID_FORMAT, "FF05"));
    /**
     * Unlike the constants above, this is a full 128-bit UUID. sendFwStartSign looks it up through
     * getCharacteristic, so it must be among the discovered characteristics.
     */
    public static final UUID UUID_FIRMWARE = UUID.fromString("00001531-0000-3512-2118-0009af100700");
    public final int locationRequestCode = 100;
    public static final int REQUEST_ENABLE_BT = 2;
    /**
     * Passed to the file picker as its request code and matched in onActivityResult to receive the
     * chosen path.
     */
    public int fileRequestCode = 1000;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothGatt bluetoothGatt;
    public BluetoothDevice device;
    public String filePath;
    /**
     * Changed only through setStatus, which also relabels the button. WORKING marks an install in
     * progress and blocks leaving, removing the device and queued writes.
     */
    public BlueStatus status = BlueStatus.UNREADY;
    /**
     * Set by startScan(true) just before the adapter is disabled. bluetoothStateReceiver consumes
     * it once on STATE_OFF.
     */
    public boolean rescanAfterOff = false;
    public Handler scanHandler;
    public Handler timeoutHandler = new Handler();
    /**
     * totalBytes and sentBytes drive the install percentage. packetSize is the amount credited per
     * data write, set by transferFirmware to its chunk size.
     */
    public int totalBytes;
    public int sentBytes;
    public int packetSize = 20;
    public CheckBox fastCheckBox;
    /**
     * Built with the no-argument Handler on the thread that creates the activity, so handleMessage
     * updates the view there. GATT callbacks pass the percent in msg.what.
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressView.setProgress(msg.what);
            progressView.setText(progressView.getProgress() + "%");
        }
    };
    public BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as ERROR, which matches no branch.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF) {
                if (rescanAfterOff) {
                    rescanAfterOff = false;
                    startScan(false);
                }
            }
        }
    };
    /**
     * Mirrors the BluetoothProfile state values. It is set on connect attempts and in
     * onConnectionStateChange.
     */
    public int connectionState = 0;
    public String deviceModel;

    /**
     * Also wipes the saved address and name, so onCreate will not reconnect automatically on the
     * next launch.
     */
    public final void clearDevice() {
        this.device = null;
        BLEActivityBK.super.setSharePre(KEY_BLE_ADDRESS, null);
        BLEActivityBK.super.setSharePre(KEY_BLE_NAME, null);
    }

    /**
     * Returns false and clears saved data when the address is malformed; otherwise it starts an
     * asynchronous connect and returns true. The result arrives in gattCallback.
     */
    public final boolean connectByAddress(String devAdd) {
        this.device = null;
        addLog("connect by address " + devAdd);
        // The framework check accepts only the colon-separated upper-case form, e.g.
        // "00:11:22:AA:BB:CC".
        if (!BluetoothAdapter.checkBluetoothAddress(devAdd)) {
            addLog("devAdd un effient!");
        } else {
            this.device = bluetoothAdapter.getRemoteDevice(devAdd);
            addLog("Get Device By Address : " + this.device.getName());
        }
        if (this.device == null) {
            addLog("device not found");
            ToastUtils.showToast(getContext(), "无法连接到该设备");
            clearDevice();
            return false;

        }
        // Scanning is stopped before connecting, so found-device callbacks do not keep arriving
        // during the connection.
        bluetoothAdapter.stopLeScan(leScanCallback);
        super.showLoading("设备连接中...");
        addLog("connectGatt");
        // With autoConnect false, this is one direct attempt. A failure comes back as
        // STATE_DISCONNECTED, which runs onDisconnected.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        connectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * Drops back to READY and forgets the device, so a dropped link needs a new scan or selection.
     */
    public final void onDisconnected() {
        setStatus(BlueStatus.READY);
        clearDevice();
        showConnectFailed();
    }

    /**
     * close() releases the client after disconnect(). Nulling the field makes repeat calls return
     * early, and setBleNotification treats null as a failed connection.
     */
    public void disconnect() {
        if (this.bluetoothGatt == null) {
            return;
        }
        addLog("disconnect");
        bluetoothGatt.disconnect();
        bluetoothGatt.close();
        bluetoothGatt = null;

    }

    /**
     * Refused during an install. Otherwise the list is emptied, the link is closed and the saved
     * device is forgotten.
     */
    public void removeDevice() {
        if (BlueStatus.WORKING == status) {
            ToastUtils.showToast(getContext(), "正在安装中，请稍候");
            return;
        }
        setStatus(BlueStatus.READY);
        deviceListAdapter.clearDevices();
        disconnect();
        clearDevice();
    }

    public final int STATE_DISCONNECTED = BluetoothProfile.STATE_DISCONNECTED;
    public final int STATE_CONNECTING = BluetoothProfile.STATE_CONNECTING;
    public final int STATE_CONNECTED = BluetoothProfile.STATE_CONNECTED;
    public static final long FAIL_TIME = 20000L;
    public DeviceListAdapter deviceListAdapter;
    public TextView textView;
    public Handler handler = new Handler();
    public Button button;
    public CircularProgressView progressView;
    /**
     * One map from UUID to characteristic across every service. It stays null until the first
     * successful discovery.
     */
    public Map<UUID, BluetoothGattCharacteristic> availableCharacteristics;

    /**
     * These callbacks run off the main thread. View changes are therefore posted through
     * progressHandler, setButtonText or runOnUiThread.
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = STATE_CONNECTED;
                sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                addLog("STATE_CONNECTED");
                // 连接后，尝试找蓝牙服务
                bluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectionState = STATE_DISCONNECTED;
                sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
                addLog("STATE_DISCONNECTED");
                onDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 找到服务后，记录特征值并开启通知
                gattServicesDiscovered(gatt.getServices());
                // setBleNotification has already queued the descriptor writes before the status
                // changes to CONNECT.
                setStatus(BlueStatus.CONNECT);
                hideLoading();
                ToastUtils.showToast(getContext(), "设备已连接");
                // The list and the checkbox are views' state, changed on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceListAdapter.clearDevices();
                        onDeviceConnected(device);
                    }
                });
                postConnected();
            } else {
                hideLoading();
                ToastUtils.showToast(getContext(), "连接失败");
                setStatus(BlueStatus.READY);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            addLog("CharacteristicRead UUID=" + characteristic.getUuid() + ",Data=" + ByteHexDump.toHexString(characteristic.getValue()));
            UUID uuid = characteristic.getUuid();
            // Only the 00000006 read is acted on. Its result can resume an install through
            // handleBatteryInfo and onBatteryInfoRead.
            if (ESTARBandService.CHAR_00000006_UUID.equals(uuid)) {
                final byte[] data = characteristic.getValue();
                handleBatteryInfo(data, status);

            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            addLog("CharacteristicWrite UUID=" + uuid);
            // Only writes to the 1532 data characteristic count toward progress. E.g. totalBytes
            // 1000 and packetSize 20: after ten writes, sentBytes 200 gives 200*100/1000 = 20%.
            if (uuid.equals(ESTARBandService.CHAR_00001532_UUID)) {
                sentBytes = sentBytes + packetSize;
                progressHandler.sendEmptyMessage(sentBytes * 100 / totalBytes);
            }
            // Clearing writeBusy on every write callback, whatever the characteristic, releases the
            // next queued task.
            writeBusy = false;
            runNextWrite();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A descriptor write releases the queue as a characteristic write does.
            writeBusy = false;
            runNextWrite();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            addLog("CharacteristicChanged UUID=" + characteristic.getUuid() + ",Data=" + ByteHexDump.toHexString(characteristic.getValue()));
            UUID uuid = characteristic.getUuid();
            // 1531 carries the device's step responses during an install. Every change, 1531 or
            // not, is still broadcast below.
            if (ESTARBandService.CHAR_00001531_UUID.equals(uuid)) {
                handleNotification(characteristic.getValue());
            }
            // The raw value rides in EXTRA_DATA under ACTION_DATA_AVAILABLE for any receiver.
            broadcastData(ACTION_DATA_AVAILABLE, characteristic);
        }
    };
    /**
     * True from the moment a queued task starts until its write callback arrives, or until a task
     * that writes nothing clears it.
     */
    public boolean writeBusy = false;

    /**
     * Only one GATT write may be in flight at a time. writeBusy is set before a task runs and cleared
     * in the write callbacks, or by a task that writes nothing, so each queued write waits for the
     * previous write's callback. The method is synchronized because it is entered from GATT
     * callbacks, sendData() and setBleNotification().
     */
    public synchronized void runNextWrite() {
        // 每次只执行一个写入任务，下一个在写入回调后开始
        if (writeBusy)
            return;
        if (pendingWrites.size() > 0) {
            writeBusy = true;
            // Tasks run in insertion order, so control commands and data chunks reach the device
            // exactly as queued. The head is removed only after execute() returns.
            WriteTask writeTask = pendingWrites.get(0);
            if (writeTask != null) {
                writeTask.execute();
            }
            pendingWrites.remove(0);
        }
    }

    /**
     * Loading stays visible until the battery read returns. handleBatteryInfo then hides it
     * through onBatteryInfoRead or showConnectFailed.
     */
    public final void checkBackgroundConnection() {
        super.showLoading("检测小米运动后台连接情况...");
        readBatteryInfo();
    }


    /**
     * 处理发现服务，特征和其他GATT服务器。
     */
    public final void gattServicesDiscovered(List<BluetoothGattService> gattServices) {
        addLog("gattServicesDiscovered");
        if (gattServices == null) {
            addLog("No gatt services discovered: null!");
            return;
        }

        // If two services share a characteristic UUID, putAll keeps the one from the later
        // service.
        Map<UUID, BluetoothGattCharacteristic> currentCharsMap = new HashMap<>();


        // 循环可用的GATT服务。
        for (BluetoothGattService gattService : gattServices) {
            addLog(gattService.getUuid().toString());
            addLog("discovered supported service: " + gattService.getUuid().toString());
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();

            if (gattCharacteristics == null || gattCharacteristics.isEmpty()) {
                addLog("Supported LE service " + gattService.getUuid() +
                        "did not return any characteristics");

                continue;
            }


            Map<UUID, BluetoothGattCharacteristic> map =
                    new HashMap<UUID, BluetoothGattCharacteristic>(gattCharacteristics.size());
            // 循环可用的特征值。
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                map.put(gattCharacteristic.getUuid(), gattCharacteristic);
                addLog("    characteristic: " + gattCharacteristic.getUuid());
            }

            currentCharsMap.putAll(map);
            // The same map object is assigned on each pass. If no service returns characteristics,
            // availableCharacteristics keeps its previous value.
            availableCharacteristics = currentCharsMap;
        }
        // Must run after the map is filled, because it finds the characteristics through
        // getCharacteristic.
        setBleNotification();
    }

    /**
     * Returns null both before discovery and for a UUID the device did not report.
     */
    public BluetoothGattCharacteristic getCharacteristic(UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = null;
        if (availableCharacteristics == null) {
            addLog("mAvailableCharacteristics == null");

        } else {
            characteristic = availableCharacteristics.get(characteristicUuid);
        }
        return characteristic;
    }

    /**
     * Returns null for a null or empty address; otherwise it opens one private preferences file
     * per address.
     */
    public SharedPreferences getDeviceSpecificSharedPrefs(String strMacAddress) {
        SharedPreferences sharedPreferences = null;
        // This returns null for a null or empty address, else a private preferences
        // file per address.
        if (strMacAddress != null && !strMacAddress.isEmpty()) {
            String strPrefsFile = "devicesettings_" + strMacAddress;
            sharedPreferences = getSharedPreferences(strPrefsFile, MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Cleared in onActivityResult when a new file is picked, so the next getFirmwareFile parses it
     * again.
     */
    public FirmwareFile firmwareFile = null;

    /**
     * The parsed file is cached in firmwareFile and reset to null whenever a new file is picked. The
     * parser is chosen by the device name, and FirmwareTypeDetector handles any other name.
     */
    public FirmwareFile getFirmwareFile() {
        if (firmwareFile == null) {
            // The device name must equal the model's name pattern exactly. Names matching none of
            // the three fall through to FirmwareTypeDetector, including names that
            // onDeviceConnected labels mi3 or mi4.
            if (device != null && new GtsModel().getNamePattern().equals(device.getName())) {
                firmwareFile = new GtsFirmwareFile(readFirmwareBytes());
            } else if (device != null && new GtrModel().getNamePattern().equals(device.getName())) {
                firmwareFile = new GtrFirmwareFile(readFirmwareBytes());
            } else if (device != null && new Mi5Model().getNamePattern().equals(device.getName())) {
                firmwareFile = new Mi5FirmwareFile(readFirmwareBytes());
            }
            else {
                firmwareFile = new FirmwareTypeDetector(readFirmwareBytes());
            }
        }
        return firmwareFile;
    }

    /**
     * Opens the data phase at the head of transferFirmware: a one-byte command for mi3 and two
     * bytes for every other model.
     */
    public byte[] getTransferStartCommand() {
        if ("mi3".equals(deviceModel))
            return new byte[]{3};
        else
            return new byte[]{3, 1};
    }

    /**
     * 读取所选文件并解压出固件数据
     */
    public final byte[] readFirmwareBytes() {
        // The whole file is read into one array sized by available() and then passed to
        // GzipDecompressor. Any failure returns null, and the stream is always closed.
        FileInputStream localFileInputStream = null;
        try {
            localFileInputStream = new FileInputStream(filePath);
            // The buffer is sized by available() and filled with a single read() before
            // decompression.
            byte[] allBytes = new byte[localFileInputStream.available()];
            localFileInputStream.read(allBytes);
            return GzipDecompressor.decompress(allBytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (localFileInputStream != null) {
                try {
                    localFileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将十六进制字符串转换为字节数组
     */
    public static byte[] hexToBytes(String s) {
        // Each pair of hex digits becomes one byte, e.g. "1f" gives (1<<4)+15 = 31. An odd length
        // throws when charAt(i + 1) runs past the end.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Reads "authkey" from the device's own preferences. A 34-character value starting "0x" is
     * decoded as 32 hex digits into 16 bytes. Any other value is copied as its raw string bytes,
     * truncated at 16, and a missing key leaves the array as allocated. device must be set, or
     * device.getAddress() throws.
     */
    public final byte[] getAuthKey() {
        byte[] setKey = new byte[16];
        SharedPreferences shared = getDeviceSpecificSharedPrefs(device.getAddress());
        String key = shared.getString("authkey", null);
        if (key != null && !key.isEmpty()) {
            byte[] authKey = key.getBytes();
            if (key.length() == 34 && key.substring(0, 2).equals("0x")) {
                authKey = hexToBytes(key.substring(2));
            }
            System.arraycopy(authKey, 0, setKey, 0, Math.min(authKey.length, 16));
        }
        return setKey;
    }

    /**
     * The parsed values are only logged. A successful read continues through onBatteryInfoRead,
     * and a failed read shows the connection-failed message.
     */
    public final void handleBatteryInfo(final byte[] data, int status) {

        if (status == BluetoothGatt.GATT_SUCCESS) {
            final BatteryInfoParser batteryInfoParser = new BatteryInfoParser(data);

            final short level = (short) batteryInfoParser.getLevel();
            final BatteryState batteryState = batteryInfoParser.getChargeState();
            final GregorianCalendar lastChargeTime = batteryInfoParser.getLastChargeTime();
            final int numCharges = batteryInfoParser.getChargeCount();
            addLog("HandleBatteryInfo level=" + level + ",state=" + batteryState + ",lastChargeTime=" + lastChargeTime + ",numCharges=" + numCharges);
            onBatteryInfoRead();
        } else
            showConnectFailed();
    }

    /**
     * 将蓝牙扫描发现的设备加入列表
     */
    public final void onDeviceFound(final BluetoothDevice device, final short rssi) {
        if (!foundDevices.contains(device)) {
            addLog("found device: " + device.getName()
                    + ", " + device.getAddress());
            foundDevices.add(device);
            deviceListAdapter.onDeviceDiscovered(device);
        }
    }

    /**
     * Drives the install steps. value[0] 0x10 with value[2] 1 is a successful reply, and value[1]
     * echoes the first byte of the command it answers. The chain is: 0x01 from sendFwStartSign
     * starts transferFirmware, 0x03 from the transfer start sends the version, 0x04 ends the
     * install or sends the 0x05 check, and 0x05 ends the install.
     */
    public final void handleNotification(byte[] value) {

        int length = value.length;

        // Only the first three bytes are read; an 11-byte reply is accepted but its extra bytes
        // are ignored.
        if (length != 3 && length != 11) {
            addLog("Notifications should be 3 or 11 bytes long.");
            return;
        }
        // Replies arriving outside an install return here before the timeout is touched.
        if (status != BlueStatus.WORKING) {
            addLog("Not warking now.");
            return;
        }
        boolean success = value[2] == 0x1;
        // Clears every pending runnable on timeoutHandler, including the 10-second guard from
        // startInstall. The later steps are not given a new timeout.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (value[0] == 0x10 && success) {
            try {
                switch (value[1]) {
                    case 0x01:
                        transferFirmware(getFirmwareFile());
                        break;
                    case 0x03:
                        sendFirmwareVersion(getFirmwareFile());
                        break;
                    case 0x04:
                        // Only the FIRMWARE type needs the extra 0x05 check. Any other type is
                        // complete once the version has been accepted.
                        if (getFirmwareFile().getFirmwareType() == HuamiFirmwareType.FIRMWARE) {
                            sendFwCheckSign();
                        } else {
                            addLog("updatefirmwareoperation_update_complete");
                            setStatus(BlueStatus.DONE);
                            ToastUtils.showToast(getContext(), "安装完成");
                        }
                        break;
                    case 0x05:
                        addLog("Reboot command successfully sent.");
                        addLog("updatefirmwareoperation_update_complete");
                        setStatus(BlueStatus.DONE);
                        ToastUtils.showToast(getContext(), "安装完成");
                        break;
                    default:
                        addLog("Unexpected response during firmware update: ");
                        setStatus(BlueStatus.CONNECT);
                        ToastUtils.showToast(getContext(), "安装失败");
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                setStatus(BlueStatus.CONNECT);
                ToastUtils.showToast(getContext(), "安装失败");
            }

        } else {
            addLog("Unexpected notification during firmware update: ");
            setStatus(BlueStatus.CONNECT);
            ToastUtils.showToast(getContext(), "安装失败");
        }
    }

    /**
     * Asynchronous; the value arrives in onCharacteristicRead. Discovery must have finished first,
     * or the lookup returns null.
     */
    public void readBatteryInfo() {
        BluetoothGattCharacteristic chars = getCharacteristic(ESTARBandService.CHAR_00000006_UUID);
        bluetoothGatt.readCharacteristic(chars);
    }

    /**
     * 注册蓝牙开关的广播
     */
    public final void registerBluetoothReceiver() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, filter);
    }

    public final void broadcastUpdate(String intentAction) {
        Intent intent = new Intent(intentAction);
        sendBroadcast(intent);
    }

    public final void broadcastData(String intentAction, BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(intentAction);
        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        sendBroadcast(intent);
    }

    /**
     * Every message goes to logcat at debug level under one fixed tag.
     */
    public final void addLog(String msg) {
        Log.d("tag", msg);
    }

    /**
     * Queues command 0x04 on 1531: four version bytes from encodeInt32 for every model except mi3,
     * and two bytes from encodeShort for mi3.
     */
    public void sendFirmwareVersion(FirmwareFile fwFile) throws IOException {
        if (!"mi3".equals(deviceModel)) {
            byte[] flashFirmwareVersionInfo = BandTimeCodec.encodeInt32(getFirmwareFile().getVersion());
            sendData(ESTARBandService.CHAR_00001531_UUID, new byte[]{
                    0x04, flashFirmwareVersionInfo[0], flashFirmwareVersionInfo[1],
                    flashFirmwareVersionInfo[2], flashFirmwareVersionInfo[3]});
        } else {
            byte[] flashFirmwareVersionInfo = BandTimeCodec.encodeShort(getFirmwareFile().getShortVersion());
            sendData(ESTARBandService.CHAR_00001531_UUID, new byte[]{0x04, flashFirmwareVersionInfo[0], flashFirmwareVersionInfo[1]});
        }
    }

    /**
     * FIFO queue of pending GATT writes. It is cleared at the start of each install and on each
     * new link.
     */
    public List<WriteTask> pendingWrites = new ArrayList<>();

    /**
     * The characteristic is looked up when the task runs, not when it is queued. Queuing calls
     * runNextWrite, which starts the task at once if nothing else is in flight.
     */
    public void sendData(final UUID characteristicUuid, final byte[] data) {
        pendingWrites.add(new WriteTask() {
            @Override
            public void execute() {
                // Once status leaves WORKING, queued tasks write nothing; the next one waits for
                // the next runNextWrite call.
                if (status != BlueStatus.WORKING) {
                    // Nothing is written, so no write callback will clear writeBusy.
                    writeBusy = false;
                    return;
                }
                // Data chunks on 1532 are not logged, so a transfer of many chunks does not flood
                // the log.
                if (ESTARBandService.CHAR_00001532_UUID != characteristicUuid) {
                    addLog("SendData " + characteristicUuid.toString() + ",Data=" + ByteHexDump.toHexString(data));
                }
                BluetoothGattCharacteristic characteristic = getCharacteristic(characteristicUuid);
                characteristic.setValue(data);
                bluetoothGatt.writeCharacteristic(characteristic);
            }
        });
        runNextWrite();
    }

    /**
     * Splits the firmware into fixed-size writes and queues them all at once; they then go out one
     * per write callback. The chunk size is 20 bytes unless the fast box is checked: 180 for mi4
     * and 244 for mi5. The choice is saved under KEY_FAST_STEP so onCreate can restore the box.
     */
    public final boolean transferFirmware(FirmwareFile fwFile) throws InterruptedException {
        byte[] bs = fwFile.getBytes();
        final int length = bs.length;
        int mtu = 20;
        if (fastCheckBox.isChecked() && "mi4".equals(deviceModel)) {
            BLEActivityBK.super.setSharePre(KEY_FAST_STEP, "1");
            mtu = 180;
        } else if (fastCheckBox.isChecked() && "mi5".equals(deviceModel)) {
            BLEActivityBK.super.setSharePre(KEY_FAST_STEP, "1");
            mtu = 244;
        } else
            BLEActivityBK.super.setSharePre(KEY_FAST_STEP, "0");
        packetSize = mtu;
        final int chunkSize = mtu;
        // E.g. 1000 bytes at 180 per chunk gives 5 full chunks (900 bytes), and the remaining 100
        // bytes are sent by the tail step below.
        final int pieces = length / chunkSize;
        totalBytes = length;
        sentBytes = 0;

        // The start command is queued first, so every chunk follows it on the device.
        sendData(ESTARBandService.CHAR_00001531_UUID, getTransferStartCommand());
        int bytesSentInSum = 0;
        for (int i = 0; i < pieces; i++) {
            final int fromIndex = (i * chunkSize);
            final int toIndex = fromIndex + chunkSize;
            byte[] chunk = Arrays.copyOfRange(bs, fromIndex, toIndex);
            sendData(ESTARBandService.CHAR_00001532_UUID, chunk);
            bytesSentInSum += chunk.length;
            // After chunk 100, 200 and so on (but not chunk 0), models other than mi3 get a
            // one-byte 0x00 control write between chunks.
            if (i > 0 && 0 == (i % 100) && !"mi3".equals(deviceModel)) {
                sendData(ESTARBandService.CHAR_00001531_UUID, new byte[]{0x00});
            }
        }
        // Sends the remainder when the length is not a multiple of the chunk size; an exact
        // multiple skips it.
        if (bytesSentInSum < length) {
            byte[] lastChunk = Arrays.copyOfRange(bs, pieces * chunkSize, length);
            sendData(ESTARBandService.CHAR_00001532_UUID, lastChunk);
        }
        // The closing command depends on the model: 0x04 for mi5, 0x00 for others, and nothing for
        // mi3.
        if ("mi5".equals(deviceModel)) {
            sendData(ESTARBandService.CHAR_00001531_UUID, new byte[]{0x04});
        } else if (!"mi3".equals(deviceModel)) {
            sendData(ESTARBandService.CHAR_00001531_UUID, new byte[]{0x00});
        }
        return true;
    }

    public final Context getContext() {
        return this;
    }

    /**
     * Returning true consumes the back key, so the activity cannot be left during an install.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BlueStatus.WORKING == status) {
                ToastUtils.showToast(getContext(), "安装中，请勿退出应用");
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Rejects INVALID files and stays connected. Otherwise it resets the queue, switches to
     * WORKING and queues the opening command. The later steps are driven by handleNotification.
     */
    public boolean startInstall(boolean hasNF) {

        if (HuamiFirmwareType.INVALID.equals(getFirmwareFile().getFirmwareType())) {
            addLog("FILE NOT SUPPORT");
            ToastUtils.showToast(getContext(), "不支持的文件");
            setStatus(BlueStatus.CONNECT);
            return false;
        }
        pendingWrites.clear();
        // Must precede the sends, because each queued task writes only while status is WORKING.
        setStatus(BlueStatus.WORKING);
        if ("mi5".equals(deviceModel)) {
            // mi5 first gets the firmware info on 00000003, queued ahead of the start command.
            sendFirmwareInfo();
            sendFwStartSign();
        } else
            sendFwStartSign();
        ToastUtils.showToast(getContext(), "正在安装中，请稍候");
        // Fires after 10 s unless an accepted reply reaches handleNotification first and removes
        // it.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addLog("Error on sendFw");
                setStatus(BlueStatus.CONNECT);
                showConnectFailed();
            }
        }, 10 * 1000L);
        return true;
    }

    /**
     * Queues command 0x01 on UUID_FIRMWARE. Other models get 10 bytes: command, type value, 3-byte
     * size, 0x00, 4-byte version. mi3 gets 5 bytes: command, 3-byte size, type value.
     */
    public void sendFwStartSign() {
        addLog("sendFwStartSign");
        boolean isMI3 = "mi3".equals(deviceModel);
        byte[] firmwareSize = BandTimeCodec.encodeInt24(getFirmwareFile().getSize());
        if (!isMI3) {
            byte[] flashFirmwareVersionInfo = BandTimeCodec.encodeInt32(getFirmwareFile().getVersion());
            byte[] inf = new byte[]{0x01, getFirmwareFile().getFirmwareType().getValue(), firmwareSize[0], firmwareSize[1],
                    firmwareSize[2], 0x00, flashFirmwareVersionInfo[0], flashFirmwareVersionInfo[1],
                    flashFirmwareVersionInfo[2], flashFirmwareVersionInfo[3]};

            sendData(UUID_FIRMWARE, inf);
        } else {
            byte[] inf = new byte[]{0x01, firmwareSize[0], firmwareSize[1], firmwareSize[2], getFirmwareFile().getFirmwareType().getValue()};
            sendData(UUID_FIRMWARE, inf);
        }
    }

    /**
     * Queued after the 0x04 reply for FIRMWARE files; its own 0x05 reply completes the install.
     */
    public void sendFwCheckSign() {
        byte[] inf = new byte[]{0x05};
        sendData(ESTARBandService.CHAR_00001531_UUID, inf);
    }

    /**
     * Sends '9', 0x00, the 3-byte size, 0x00, then bytes 18 to 21 of the firmware data. A file
     * shorter than 22 bytes throws here.
     */
    public final void sendFirmwareInfo() {
        int size = getFirmwareFile().getSize();
        byte[] data = getFirmwareFile().getBytes();
        byte[] firmwareSize = BandTimeCodec.encodeInt24(size);
        byte[] message = new byte[]{'9', 0x00, firmwareSize[0], firmwareSize[1], firmwareSize[2], 0x00, data[18], data[19], data[20], data[21]};
        sendData(ESTARBandService.CHAR_00000003_UUID, message);
    }

    /**
     * This enables notifications on 1531 (update responses) and 00000006. Both steps are needed:
     * the descriptor write asks the peripheral to notify, and setCharacteristicNotification makes
     * the local stack deliver onCharacteristicChanged. A characteristic the device lacks is
     * skipped.
     */
    public void setBleNotification() {
        addLog("setBleNotification");
        if (bluetoothGatt == null) {

            broadcastUpdate(ACTION_CONNECTING_FAIL);

            return;
        }
        // A new link has no write in flight; what was queued for an earlier one is dropped.
        pendingWrites.clear();
        writeBusy = false;
        UUID[] notifis = new UUID[]{ESTARBandService.CHAR_00001531_UUID, ESTARBandService.CHAR_00000006_UUID};

        addLog("addNotifis");
        for (UUID notifi : notifis) {
            addLog("addNotifi = " + notifi);
            BluetoothGattCharacteristic chars = getCharacteristic(notifi);
            // A characteristic the device lacks is skipped without queuing anything.
            if (chars == null)
                continue;
            final BluetoothGattDescriptor descriptor = chars.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            // The value is set now, but the write happens later, when the queued task runs.
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Only one GATT write may be pending, so the descriptor writes wait in the write queue.
            pendingWrites.add(new WriteTask() {
                @Override
                public void execute() {
                    bluetoothGatt.writeDescriptor(descriptor);
                }
            });
            // The local enable takes effect immediately, while the descriptor write waits in the
            // queue.
            bluetoothGatt.setCharacteristicNotification(chars, true);
        }
        runNextWrite();
    }

    /**
     * 更新状态， 并更新按钮上显示的文本
     */
    public final void setStatus(BlueStatus newStatus) {
        status = newStatus;
        if (BlueStatus.UNREADY.equals(newStatus) || BlueStatus.READY.equals(status)) {
            setButtonText("重新查找设备");
        } else if (BlueStatus.SCANING.equals(status)) {
            setButtonText("查找设备中");
        } else if (BlueStatus.CONNECT.equals(status)) {
            if (filePath == null || needSelectFile)
                setButtonText("选择文件");
            else
                setButtonText("开始安装");
        } else if (BlueStatus.WORKING.equals(status)) {
            setButtonText("安装中，请稍后");
        } else if (BlueStatus.DONE.equals(status)) {
            setButtonText("安装完成");
        }

    }

    /**
     * A Handler on the main looper lets callers on any thread change the button text.
     */
    public final void setButtonText(final String s) {
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                button.setText(s);
            }
        });
    }

    /**
     * 展示蓝牙连接成功的设备，存储该设备的地址和名称，并识别设备型号
     */
    public final void onDeviceConnected(BluetoothDevice connectedDevice) {
        BLEActivityBK.super.setSharePre(KEY_BLE_ADDRESS, connectedDevice.getAddress());
        BLEActivityBK.super.setSharePre(KEY_BLE_NAME, connectedDevice.getName());
        deviceListAdapter.addDevice(connectedDevice, true);
        if (new GtsModel().getNamePattern().equals(connectedDevice.getName())) {
            deviceModel = "gts";
            fastCheckBox.setVisibility(View.INVISIBLE);
        } else if (new GtrModel().getNamePattern().equals(connectedDevice.getName())) {
            deviceModel = "gtr";
            fastCheckBox.setVisibility(View.INVISIBLE);
        } else if (new Mi3Model().getNamePattern().equals(connectedDevice.getName())) {
            deviceModel = "mi3";
            fastCheckBox.setVisibility(View.INVISIBLE);
        } else if (new Mi5Model().getNamePattern().equals(connectedDevice.getName())) {
            deviceModel = "mi5";
            fastCheckBox.setVisibility(View.VISIBLE);
        } else {
            deviceModel = "mi4";
            fastCheckBox.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Without coarse location it only requests the permission; onRequestPermissionsResult then
     * calls this again. Any open GATT link is closed before scanning.
     */
    public final void startScan(boolean powerCycle) {
        if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
            return;
        }
        disconnect();
        // powerCycle turns Bluetooth off and on. The adapter is disabled here, bluetoothStateReceiver
        // calls startScan(false) on STATE_OFF, and onActivityResult(REQUEST_ENABLE_BT) then starts
        // the real scan.
        if (powerCycle && bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            rescanAfterOff = true;

            bluetoothAdapter.disable();
        } else if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            stopScan();
            foundDevices.clear();
            deviceListAdapter.clearDevices();
            bluetoothAdapter.startLeScan(leScanCallback);
            setStatus(BlueStatus.SCANING);
            // The timer ticks once per second and shows the elapsed time. E.g. tick 15 gives
            // 15*100/30 = 50%. On the 31st tick it resets the view and stops the scan.
            scanHandler = new Handler();
            scanSeconds = 0;
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Once a connection or stopScan moves status away from SCANING, the timer
                    // resets the view and stops re-posting itself.
                    if (status == BlueStatus.SCANING) {
                        scanSeconds++;
                        progressView.setProgress(scanSeconds * 100 / 30);
                        progressView.setText(scanSeconds + "s");
                        if (scanSeconds > 30) {
                            progressView.setProgress(0);
                            progressView.setText("0%");
                            stopScan();
                        } else {
                            scanHandler.postDelayed(this, 1000);
                        }
                    } else {
                        progressView.setProgress(0);
                        progressView.setText("0%");
                    }
                }
            };
            scanHandler.postDelayed(runnable, 100);
        } else {
            // 请求打开蓝牙
            bluetoothAdapter = null;
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * 停止扫描设备
     */
    public final void stopScan() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        if (BlueStatus.SCANING == status) {
            setStatus(BlueStatus.READY);
        }
    }


    public final void postConnected() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Called once per advertisement received; onDeviceFound removes the repeats.
     */
    public final BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // 得到扫描到的设备并更新到View中。
                    addLog(device.getName() + ": " + (scanRecord == null ? -1 : scanRecord.length));
                    onDeviceFound(device, (short) rssi);
                }
            };

    public int scanSeconds = 0;
    public final List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();

    /**
     * Only RESULT_OK results are handled; a cancelled picker or a refused enable request leaves
     * everything as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == fileRequestCode) {

                List<String> list = data.getStringArrayListExtra("paths");
                // Only the first picked path is used. The parent folder is remembered for the
                // picker, firmwareFile is reset so the new file gets parsed, and the install starts
                // straight away.
                if (list.size() > 0) {
                    filePath = list.get(0);
                    BLEActivityBK.super.setSharePre(KEY_LAST_SELECT_FOLDER, new File(filePath).getParent());
                    firmwareFile = null;
                    startInstall(true);

                }
            } else if (requestCode == REQUEST_ENABLE_BT) {
                // The adapter was nulled when the enable request was sent, so it is fetched again
                // before scanning.
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                setStatus(BlueStatus.READY);
                startScan(false);
            }
        }
    }

    /**
     * False only when the activity is started with a "filepath" extra. While true, the button
     * opens the picker instead of reinstalling the current file.
     */
    public boolean needSelectFile = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBluetoothReceiver();

        setContentView(R.layout.activity_ble);
        findViewById(R.id.tv_more).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        fastCheckBox = findViewById(R.id.checkBox);
        String fast = super.getSharedPre(KEY_FAST_STEP);
        // A missing preference reads as null, which is not "0", so the fast box starts checked on
        // the first run.
        fastCheckBox.setChecked(!"0".equals(fast));


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String fpath = getIntent().getStringExtra("filepath");
        if (fpath != null && !"".equals(fpath)) {
            this.filePath = fpath;
            this.needSelectFile = false;
        }
        CustomTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BlueStatus.WORKING == status) {
                    ToastUtils.showToast(getContext(), "安装中，请勿退出应用");
                } else {
                    finish();
                }
            }
        });


        // The first listener connects to the tapped device; the second forgets the connected one.
        deviceListAdapter = new DeviceListAdapter(this, R.id.deviceList, new DeviceEventListener() {
            @Override
            public void onDeviceSelected(DeviceItem deviceItem) {
                connectByAddress(deviceItem.bluetoothDevice.getAddress());
            }
        }, new DeviceEventListener() {
            @Override
            public void onDeviceSelected(DeviceItem deviceItem) {
                removeDevice();
            }
        });

        progressView = findViewById(R.id.progress_bar);
        progressView.setProgress(0);
        progressView.setText(progressView.getProgress() + "%");
        button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BlueStatus.UNREADY.equals(status)
                        || BlueStatus.READY.equals(status)) {
                    startScan(false);
                } else if (BlueStatus.SCANING.equals(status)) {
                    stopScan();
                } else if (BlueStatus.WORKING.equals(status)) {
                    ToastUtils.showToast(getContext(), "正在安装中，请稍候");
                } else if (BlueStatus.CONNECT.equals(status) || BlueStatus.DONE.equals(status)) {
                    if (filePath != null && !needSelectFile)
                        startInstall(true);
                    else {
                        LFilePicker picker = new LFilePicker()
                                .withActivity(BLEActivityBK.this)
                                .withTitle("选择安装文件")
                                .withRequestCode(fileRequestCode)
                                .withMaxNum(1)
                                .withIsGreater(false)
                                .withFileSize(2 * 1024 * 1024)
                                .withMutilyMode(false);
                        String lastp = BLEActivityBK.super.getSharedPre(KEY_LAST_SELECT_FOLDER);
                        if (lastp != null && !"".equals(lastp) && new File(lastp).exists() && new File(lastp).isDirectory())
                            picker.withStartPath(lastp);
                        picker.start();
                    }
                }
            }
        });

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, 101);
        }
        // Reconnects to the saved address only when location is already granted and Bluetooth is
        // on. Otherwise the permission result or the button starts a scan.
        if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
        } else if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            String mac = BLEActivityBK.super.getSharedPre(KEY_BLE_ADDRESS);
            if (mac != null && !"".equals(mac)) {
                connectByAddress(mac);
            }
        }
    }


    @Override
    public void onDestroy() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        // Pairs with registerBluetoothReceiver in onCreate; the GATT client is then closed through
        // disconnect().
        unregisterReceiver(bluetoothStateReceiver);
        disconnect();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the location request is handled. A denial leaves the status unchanged.
        if (requestCode == locationRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 用户同意授予权限了
                setStatus(BlueStatus.READY);
                startScan(false);
            }
        }
    }

    public final void showConnectFailed() {
        super.hideLoading();
        ToastUtils.showToast(getContext(), "连接失败，请确认小米运动/Amazfit的后台运行权限！");
    }

    /**
     * Reached after a successful battery read. If an install is running, it is restarted from the
     * beginning with a cleared queue.
     */
    public final void onBatteryInfoRead() {
        super.hideLoading();
        if (status == BlueStatus.WORKING) {
            startInstall(false);
        }
    }
}
