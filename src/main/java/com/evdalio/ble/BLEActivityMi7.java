/*
 * Installs a firmware or watchface file on a band over BLE. It scans or reconnects by saved
 * address, discovers GATT services and enables notifications, then sends the file as a sequence of
 * command writes, each one triggered by the band's reply. Every write goes through cmdQueue and
 * sendNext, and the write callbacks release the next one, so only one write is outstanding at a
 * time. Replies on CHAR_00001531_UUID step startUpdateProcessMi7. In autoMode, replies on CHAR_FW_CONTROL
 * and CHAR_FW_STATUS drive the zip path instead. blueStatus is the shared state that gates
 * buttons, back navigation, queued writes and reply handling, and a device is connected directly
 * only when its address matches boundMac fetched for limitMac.
 */
package com.evdalio.ble;

import android.Manifest;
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
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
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
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.devices.FirmwareTypeDetector;
import app.ble.support.BandTimeCodec;
import app.ble.support.WriteTask;
import app.ble.support.AppInstallStore;
import app.ble.support.FirmwareFile;
import app.ble.support.ByteHexDump;
import app.ble.support.MacApi;
import app.ble.support.ToastUtils;
import support.ESTARBandService;
import app.ble.support.AppPackageParser;
import archive.GzipDecompressor;
import ui.ConfirmDialog;
import battery.BatteryInfoParser;
import callback.Callback;
import gts.GtsModel;
import gtr.GtrModel;
import mi3.Mi3Model;
import mi5.Mi5Model;

import tech.dratera.watchface.R;

public class BLEActivityMi7 extends BaseActivity implements MacBindHost {
    public static final int REQUEST_ENABLE_BT = 2;
    public static final String TAG = "BLEActivity";
    public static final String KEY_BLE_ADDRESS = "BLE_ADDRESS";
    public static final String KEY_BLE_NAME = "BLE_NAME";
    public static final String KEY_LAST_SELECT_FOLDER = "LAST_SELECT_FOLDER";
    public static final String KEY_FAST_STEP = "FAST_STEP";
    /**
     * Actions sent through sendBroadcast as connection and data events happen; EXTRA_DATA carries
     * a characteristic's raw value in ACTION_DATA_AVAILABLE.
     */
    public static final String ACTION_GATT_CONNECTED = "com.yl.ble.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.yl.ble.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.yl.ble.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.yl.ble.ACTION_DATA_AVAILABLE";
    public static final String ACTION_CONNECTING_FAIL = "com.yl.ble.ACTION_CONNECTING_FAIL";
    /**
     * Standard Bluetooth base UUID template: formatting a 16-bit id such as FEE0 gives
     * 0000FEE0-0000-1000-8000-00805f9b34fb, which UUID.fromString accepts regardless of letter
     * case.
     */
    public static final String BASE_UUID_FORMAT = "0000%s-0000-1000-8000-00805f9b34fb";
    public static final String EXTRA_DATA = "com.yl.ble.EXTRA_DATA";
    /**
     * How long connectByAddress waits for the connected callback before reporting failure; that
     * callback cancels the wait by clearing handler.
     */
    public static final long CONNECT_TIMEOUT_MS = 20000;
    public static final UUID SERVICE_FEE0 = UUID.fromString(String.format(BASE_UUID_FORMAT, "FEE0"));
    public static final UUID CHAR_FEE1 = UUID.fromString(String.format(BASE_UUID_FORMAT, "FEE1"));
    public static final UUID CHAR_FF0D = UUID.fromString(String.format(BASE_UUID_FORMAT, "FF0D"));
    /**
     * Client characteristic configuration descriptor; enableNotifications writes the enable value
     * into it for each watched characteristic.
     */
    public static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString(String.format(BASE_UUID_FORMAT, "2902"));
    public static final UUID CHAR_FF05 = UUID.fromString(String.format(BASE_UUID_FORMAT, "FF05"));
    /**
     * Command characteristic that the startUpdateProcessMi7 sequence writes to. CHAR_FW_CONTROL
     * and CHAR_FW_STATUS are the pair used by the zip path in autoMode, and their notifications
     * reach handleFwControlResult and handleDeleteResult.
     */
    public static final UUID CHAR_COMMAND = UUID.fromString("00001531-0000-3512-2118-0009af100700");
    public static final UUID CHAR_FW_CONTROL = UUID.fromString("00000016-0000-3512-2118-0009af100700");
    public static final UUID CHAR_FW_STATUS = UUID.fromString("00000017-0000-3512-2118-0009af100700");
    public BluetoothGatt bluetoothGatt;
    public TextView mProgressText;
    public BluetoothDevice bondDevice;
    /**
     * All characteristics from every discovered service, merged by UUID in onServicesFound;
     * findCharacteristic reads from it.
     */
    public Map<UUID, BluetoothGattCharacteristic> characteristicMap;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * File chosen in the picker or passed as the filepath extra; both getFirmwareFile and the zip
     * install read from it.
     */
    public String path;
    public CircularProgressView mCircularProgressView;
    /**
     * totalSize is the firmware length and sentSize the bytes of data packets written so far;
     * sentSize*100/totalSize is the upload percentage.
     */
    public int totalSize;
    public int sentSize;
    public Button buttonScan;
    public Button handleButton;
    public DeviceListAdapter deviceListAdapter;
    public Handler mScanHandler;
    /**
     * Set in onDeviceBound from the device name; mi3 switches the checksum, start-marker and
     * start-sign frames to their shorter layouts.
     */
    public String deviceType;
    /**
     * Firmware blocks keyed by the reply string the band sends to request each one; built by
     * splitIntoBlocks in sendData.
     */
    public Map<String, List> dataMap;
    /**
     * Request code that marks the file picker's result in onActivityResult.
     */
    public int requestCode = 1000;
    public final int requestLocation = 100;
    public final int requestFineLocation = 102;
    public final int requestAllFiles = 103;
    public final int requestStorage = 101;
    /**
     * Stays true unless a filepath extra is given; while true, the main button in CONNECT opens
     * the picker instead of installing.
     */
    public boolean autoDetect = true;
    /**
     * Single state shared by the UI, the GATT callbacks and the queued commands. Queued writes
     * execute only while it is WORKING, and band replies are ignored in any other state.
     */
    public BlueStatus blueStatus = BlueStatus.UNREADY;
    /**
     * Set when startScan switches the adapter off, so that the state receiver restarts scanning
     * once the adapter reports STATE_OFF.
     */
    public boolean restartScan = false;
    /**
     * Holds the connect timeout and the install watchdogs; band replies and the connected callback
     * clear everything posted here.
     */
    public Handler handler = new Handler();
    public int numberPacket = 20;
    /**
     * Install options. useLowPower and autoMode are read from radioGroup before each install, and
     * compatMode takes precedence over useLowPower when the mode byte of the -46 header is chosen.
     */
    public boolean compatMode = false;
    public boolean useLowPower = true;
    public boolean autoMode = true;
    public RadioGroup radioGroup = null;
    public RadioGroup chunkSize = null;
    /**
     * boundMac is the address the server has on record for limitMac, the user id from the
     * launching intent; a device is connected directly only when its address matches boundMac.
     */
    public String boundMac = "";
    public String limitMac = "";
    /**
     * Receives the upload percentage in msg.what from queued data writes and draws it on the
     * progress ring on the thread that created this handler.
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BLEActivityMi7.this.mCircularProgressView.setProgress(msg.what);
            BLEActivityMi7.this.mCircularProgressView.setText(BLEActivityMi7.this.mCircularProgressView.getProgress() + "%");
        }
    };
    public BroadcastReceiver bluetoothReceiver = new BluetoothStateBroadcastReceiver();
    /**
     * Takes the disconnected, connecting and connected values declared below (0, 1, 2).
     */
    public int connectionState = 0;
    public Handler mHandler = new Handler();
    public final int disconnected = 0;
    public final int connecting = 1;
    public final int connected = 2;
    /**
     * Devices already reported by the scan, so that each appears only once in the list.
     */
    public final List<BluetoothDevice> foundDevices = new ArrayList<>();
    /**
     * Built lazily by getFirmwareFile from path, and reset to null when a new file is picked so
     * that the next access rereads it.
     */
    public FirmwareFile firmwareFile = null;
    /**
     * True while a write is outstanding; sendNext does nothing until a write callback clears it.
     */
    public boolean writeBusy = false;
    /**
     * Pending writes in send order; sendNext executes the head command and removes it.
     */
    public List<WriteTask> cmdQueue = new ArrayList<>();
    public final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            BLEActivityMi7.this.addLog(device.getName() + ": " + (scanRecord != null ? scanRecord.length : -1));
            BLEActivityMi7.this.addFoundDevice(device, (short) rssi);
        }
    };
    /**
     * Registered by startScan; every result goes to addFoundDevice, which drops repeats.
     */
    public final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice scanDevice = result.getDevice();
            BLEActivityMi7.this.addFoundDevice(scanDevice, (short) 0);
        }
    };
    /**
     * Connection runs in this order: connected, then service discovery 100 ms later, then
     * notifications are enabled from onServicesFound. After that, notifications and write
     * completions drive the install.
     */
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Once connected, clearing handler cancels the 20 s
            // connect timeout before discovery begins.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                BLEActivityMi7.this.handler.removeCallbacksAndMessages(null);
                BLEActivityMi7.this.connectionState = BLEActivityMi7.this.connected;
                BLEActivityMi7.this.broadcastUpdate(ACTION_GATT_CONNECTED);
                BLEActivityMi7.this.addLog("STATE_CONNECTED");
                // Service discovery is posted to the main looper with a 100 ms delay rather than
                // started inside this callback; the helper thread only does the posting.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BLEActivityMi7.this.bluetoothGatt.discoverServices();
                            }
                        }, 100);
                    }
                }).start();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // On a disconnect the state returns to READY and the saved
                // binding is cleared, so the next launch will not reconnect automatically.
                BLEActivityMi7.this.connectionState = BLEActivityMi7.this.disconnected;
                BLEActivityMi7.this.broadcastUpdate(ACTION_GATT_DISCONNECTED);
                BLEActivityMi7.this.addLog("STATE_DISCONNECTED");
                BLEActivityMi7.this.resetAllData();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only on GATT_SUCCESS is the characteristic map built, notifications
            // enabled and the device recorded as bound.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BLEActivityMi7.this.onServicesFound(gatt.getServices());
                BLEActivityMi7.this.updateStatus(BlueStatus.CONNECT);
                BLEActivityMi7.this.hideLoading();
                ToastUtils.show(BLEActivityMi7.this.getContext(), "设备已连接");
                // The list is changed on the main thread.
                BLEActivityMi7.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BLEActivityMi7.this.deviceListAdapter.clearDevices();
                        // Saves the address and name that onCreate later uses for automatic
                        // reconnect, and sets deviceType.
                        BLEActivityMi7.this.onDeviceBound(BLEActivityMi7.this.bondDevice);
                    }
                });
                BLEActivityMi7.this.notifyMainThread();
                return;
            }
            // Any other discovery status leaves the link open but returns the UI to READY.
            BLEActivityMi7.this.hideLoading();
            ToastUtils.show(BLEActivityMi7.this.getContext(), "连接失败");
            BLEActivityMi7.this.updateStatus(BlueStatus.READY);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            BLEActivityMi7.this.addLog("CharacteristicChanged UUID=" + characteristic.getUuid() + ",Data=" + ByteHexDump.toHex(characteristic.getValue()));
            UUID characteristicUUID = characteristic.getUuid();
            // Replies are routed by source. CHAR_00001531_UUID drives the step-by-step install, while
            // replies from the FW control and status characteristics count only in autoMode. Every
            // notification is also rebroadcast with its raw value.
            if (ESTARBandService.CHAR_00001531_UUID.equals(characteristicUUID)) {
                BLEActivityMi7.this.startUpdateProcessMi7(characteristic.getValue());
            } else if (BLEActivityMi7.CHAR_FW_CONTROL.equals(characteristicUUID)) {
                if (BLEActivityMi7.this.autoMode) {
                    BLEActivityMi7.this.handleFwControlResult(characteristic.getValue());
                }
            } else if (BLEActivityMi7.CHAR_FW_STATUS.equals(characteristicUUID) && BLEActivityMi7.this.autoMode) {
                BLEActivityMi7.this.handleDeleteResult(characteristic.getValue());
            }
            BLEActivityMi7.this.broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID characteristicUUID = characteristic.getUuid();
            BLEActivityMi7.this.addLog("CharacteristicWrite UUID=" + characteristicUUID);
            if (characteristicUUID.equals(ESTARBandService.CHAR_00001532_UUID)) {
            }
            // Each completed write, whatever its status, releases the queue so that the next
            // queued command goes out.
            BLEActivityMi7.this.writeBusy = false;
            BLEActivityMi7.this.sendNext();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A descriptor write releases the queue as a characteristic write does.
            BLEActivityMi7.this.writeBusy = false;
            BLEActivityMi7.this.sendNext();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            BLEActivityMi7.this.addLog("CharacteristicRead UUID=" + characteristic.getUuid() + ",Data=" + ByteHexDump.toHex(characteristic.getValue()));
            UUID characteristicUUID = characteristic.getUuid();
            // Only battery reads are acted on; the status is passed along so that
            // handleBatteryInfo can tell success from failure.
            if (ESTARBandService.CHAR_00000006_UUID.equals(characteristicUUID)) {
                BLEActivityMi7.this.handleBatteryInfo(characteristic.getValue(), status);
            }
        }
    };
    /**
     * Seconds elapsed in the current scan, advanced by the ticker in startScan.
     */
    public int mScanTime = 0;

    /**
     * Splits the file into 8k blocks keyed by their block header, each block
     * split into packets of at most perMaxSize bytes.
     */
    public static Map<String, List> splitIntoBlocks(byte[] fileBytes, int perMaxSize, int blockSize) {
        Map<String, List> result = new HashMap<>();
        // Block count is length/blockSize + 1. For example, 20000 bytes with 8192-byte blocks
        // gives 3 blocks covering 0–8192, 8192–16384 and 16384–20000, with the last one clipped at
        // the file end.
        int blockCount = fileBytes.length / blockSize + 1;
        int blockIndex = 0;
        int copiedBytes = 0;
        int addNum = 0;
        int groupIndex = 0;
        while (blockIndex < blockCount) {
            int itemStart = blockSize * blockIndex;
            blockIndex++;
            int itemEnd = blockSize * blockIndex;
            if (itemEnd > fileBytes.length) {
                itemEnd = fileBytes.length;
            }
            int count = itemEnd - itemStart;
            byte[] groupBytes = BandTimeCodec.encodeShort(groupIndex);
            // Block key is 10D40, then the hex of addNum, then 0, then the two bytes of groupIndex,
            // then 00. With two hex digits per byte, the first block's key is 10D40000000000, the
            // key sendData asks for first. Later keys must equal the band's request replies, which
            // startUpdateProcessMi7 looks up in dataMap.
            String key8k = "10D40" + ByteHexDump.toHex(new byte[]{(byte) addNum}) + "0" + ByteHexDump.toHex(new byte[]{groupBytes[0]}) + ByteHexDump.toHex(new byte[]{groupBytes[1]}) + "00";
            // addNum steps 0, 2, …, 14 and then wraps while groupIndex is incremented, so the
            // groupIndex bytes of the key change every eight blocks.
            addNum += 2;
            if (addNum >= 16) {
                groupIndex++;
                addNum = 0;
            }
            List list = new ArrayList<>();
            result.put(key8k, list);
            // Packets per block follow the same +1 rule: an 8192-byte block with 244-byte packets
            // gives 34 packets, 33 of 244 bytes and a last one of 140.
            int packetCount = count / perMaxSize + 1;
            int packetIndex = 0;
            while (packetIndex < packetCount) {
                int packetStart = perMaxSize * packetIndex;
                packetIndex++;
                int packetEnd = perMaxSize * packetIndex;
                if (packetEnd > count) {
                    packetEnd = count;
                }
                int packetSize = packetEnd - packetStart;
                byte[] bytes = new byte[packetSize];
                for (int i = 0; i < packetSize; i++) {
                    int position = itemStart + packetStart + i;
                    // Positions past the file end are only reported, and the byte stays zero.
                    if (position >= fileBytes.length) {
                        System.out.println("超过大小");
                    } else {
                        bytes[i] = fileBytes[position];
                        // copiedBytes counts copied bytes; the block ranges split the file without
                        // overlap, so the printed total equals the file length.
                        copiedBytes++;
                    }
                }
                list.add(bytes);
            }
        }
        System.out.println("总大小： " + copiedBytes);
        return result;
    }

    /**
     * Parses pairs of hex digits with Character.digit and accepts either letter case. The input is
     * expected to have even length; readAuthKey passes it 32 digits and gets 16 bytes back.
     */
    public static byte[] hexToBytes(String hex) {
        int length = hex.length();
        byte[] result = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            result[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return result;
    }

    /**
     * Returns null for null or empty input. Letters are upper-cased first so that charToByte can
     * match them, and a trailing odd digit is ignored because the length is halved.
     * startZipInstall uses it to turn its hex template into bytes.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        String upper = hexString.toUpperCase();
        int length = upper.length() / 2;
        char[] hexChars = upper.toCharArray();
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            int high = charToByte(hexChars[pos]) << 4;
            result[i] = (byte) (charToByte(hexChars[pos + 1]) | high);
        }
        return result;
    }

    /**
     * Index of the character in the upper-case digit string, so 'A' gives 10; a character not in
     * the string gives -1, which becomes the byte 0xFF.
     */
    public static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Run on disconnect: the UI goes back to READY and the saved address and name are removed.
     */
    public final void resetAllData() {
        updateStatus(BlueStatus.READY);
        clearBindDeviceInfo();
        onTimeout();
    }

    /**
     * Clearing the stored address stops onCreate from reconnecting automatically on the next
     * launch.
     */
    public final void clearBindDeviceInfo() {
        this.bondDevice = null;
        super.setSharePre(KEY_BLE_ADDRESS, null);
        super.setSharePre(KEY_BLE_NAME, null);
    }

    public final void onTimeout() {
    }

    /**
     * GATT_SUCCESS means the read succeeded. The parsed level, state, last charge time and charge
     * count are only logged, and then finishBatteryRead may start the install.
     */
    public final void handleBatteryInfo(byte[] data, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BatteryInfoParser parser = new BatteryInfoParser(data);
            short soc = (short) parser.getLevel();
            BatteryState state = parser.getChargeState();
            GregorianCalendar lastChargeTime = parser.getLastChargeTime();
            int numCharges = parser.getChargeCount();
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("HandleBatteryInfo");
            sBuilder.append(" level=").append(soc).append(",state=").append(state).append(",lastChargeTime=").append(lastChargeTime).append(",numCharges=").append(numCharges);
            addLog(sBuilder.toString());
            finishBatteryRead();
            return;
        }
        onTimeout();
    }

    /**
     * Reached after a battery read started by checkBatteryState; if the state is already WORKING,
     * the install begins with startInstall(false).
     */
    public final void finishBatteryRead() {
        super.hideLoading();
        if (this.blueStatus == BlueStatus.WORKING) {
            startInstall(false);
        }
    }

    public final void broadcastUpdate(String action) {
        sendBroadcast(new Intent(action));
    }

    public final void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        sendBroadcast(intent);
    }

    /**
     * Every state change goes through here. It stores the state, posts the matching label onto
     * buttonScan, and shows the manual-MAC button only in UNREADY or READY. In CONNECT the label
     * asks for a file unless one was fixed by the launching intent.
     */
    public final void updateStatus(BlueStatus s) {
        this.blueStatus = s;
        boolean showManualMac = false;
        if (BlueStatus.UNREADY.equals(s) || BlueStatus.READY.equals(this.blueStatus)) {
            showStatusText("重新查找设备");
            showManualMac = true;
        } else if (BlueStatus.SCANING.equals(this.blueStatus)) {
            showStatusText("查找设备中");
        } else if (BlueStatus.CONNECT.equals(this.blueStatus)) {
            if (this.path == null || this.autoDetect) {
                showStatusText("选择文件");
            } else {
                showStatusText("开始安装");
            }
        } else if (BlueStatus.WORKING.equals(this.blueStatus)) {
            showStatusText("安装中，请稍后");
        } else if (BlueStatus.DONE.equals(this.blueStatus)) {
            showStatusText("安装完成");
        }
        // Visibility is changed through the main looper because this method runs from GATT
        // callbacks as well as from UI events.
        if (showManualMac) {
            new Handler(getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BLEActivityMi7.this.handleButton.setVisibility(View.VISIBLE);
                }
            });
        } else {
            new Handler(getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BLEActivityMi7.this.handleButton.setVisibility(View.GONE);
                }
            });
        }
    }

    public final void showStatusText(final String t) {
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BLEActivityMi7.this.buttonScan.setText(t);
            }
        });
    }

    public final void notifyMainThread() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The name is compared against each model's name pattern in turn, and any name that matches
     * none of them is treated as mi4.
     */
    public final void onDeviceBound(BluetoothDevice device) {
        super.setSharePre(KEY_BLE_ADDRESS, device.getAddress());
        super.setSharePre(KEY_BLE_NAME, device.getName());
        this.deviceListAdapter.addDevice(device, true);
        if (new GtsModel().getNamePattern().equals(device.getName())) {
            this.deviceType = "gts";
        } else if (new GtrModel().getNamePattern().equals(device.getName())) {
            this.deviceType = "gtr";
        } else if (new Mi3Model().getNamePattern().equals(device.getName())) {
            this.deviceType = "mi3";
        } else if (new Mi5Model().getNamePattern().equals(device.getName())) {
            this.deviceType = "mi5";
        } else {
            this.deviceType = "mi4";
        }
    }

    /**
     * Shows the currently bound MAC with the new one prefilled. Confirming hands off to
     * MacChangeDialogListener, and callback runs only after the server accepts the change.
     */
    public final void showChangeMacDialog(String mac, Callback callback) {
        new ConfirmDialog(this, R.style.dialogs, "当前绑定的MAC：" + boundMac.trim() + "\n是否自助修改为选择设备的MAC？（10天内可自助修改两次，超过需要在米坛提工单修改）", new MacChangeDialogListener(this, mac, callback)).setNegativeText("取消").setPositiveText("确定").setInputText(mac).show();
    }

    /**
     * Without coarse location permission, it only requests the permission and returns. With
     * withClean and Bluetooth on, it switches the adapter off, and the state receiver calls back
     * here once the adapter is off. If the adapter is missing or off, the user is asked to enable
     * it and onActivityResult restarts the scan. Otherwise a fresh scan starts.
     */
    public final void startScan(boolean withClean) {
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, requestLocation);
            return;
        }
        // Any existing connection is closed before scanning.
        disconnectGatt();
        if (withClean && this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled()) {
            this.restartScan = true;
            this.bluetoothAdapter.disable();
        } else if (this.bluetoothAdapter == null || !this.bluetoothAdapter.isEnabled()) {
            this.bluetoothAdapter = null;
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            // Any running scan with this callback is stopped and both found-device lists are
            // emptied before the new scan starts.
            stopScan();
            this.foundDevices.clear();
            this.deviceListAdapter.clearDevices();
            this.bluetoothAdapter.getBluetoothLeScanner().startScan(this.mScanCallback);
            updateStatus(BlueStatus.SCANING);
            this.mScanHandler = new Handler();
            this.mScanTime = 0;
            // Ticks every second while the state stays SCANING. Progress is mScanTime*100/30, so
            // 15 s shows 50%, and after the 31st tick the scan stops. Leaving SCANING, for example
            // by connecting, resets the ring and ends the ticker.
            this.mScanHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (BLEActivityMi7.this.blueStatus == BlueStatus.SCANING) {
                        BLEActivityMi7.this.mScanTime++;
                        BLEActivityMi7.this.mCircularProgressView.setProgress((BLEActivityMi7.this.mScanTime * 100) / 30);
                        BLEActivityMi7.this.mCircularProgressView.setText(BLEActivityMi7.this.mScanTime + "s");
                        if (BLEActivityMi7.this.mScanTime > 30) {
                            BLEActivityMi7.this.mCircularProgressView.setProgress(0);
                            BLEActivityMi7.this.mCircularProgressView.setText("0%");
                            BLEActivityMi7.this.stopScan();
                        } else {
                            BLEActivityMi7.this.mScanHandler.postDelayed(this, 1000);
                        }
                    } else {
                        BLEActivityMi7.this.mCircularProgressView.setProgress(0);
                        BLEActivityMi7.this.mCircularProgressView.setText("0%");
                    }
                }
            }, 100);
        }
    }

    /**
     * Only SCANING is turned back into READY, so stopping after a connect leaves CONNECT in place.
     */
    public final void stopScan() {
        if (this.bluetoothAdapter != null) {
            this.bluetoothAdapter.getBluetoothLeScanner().stopScan(this.mScanCallback);
        }
        if (BlueStatus.SCANING == this.blueStatus) {
            updateStatus(BlueStatus.READY);
        }
    }

    /**
     * Listens for adapter state changes so that a scan requested with cleanup can resume once the
     * adapter is off.
     */
    public final void registerBluetoothReceiver() {
        IntentFilter intent = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(this.bluetoothReceiver, intent);
    }

    /**
     * Restarts the scan once the adapter reports it has been switched off
     * after a scan with cleanup was requested.
     */
    private class BluetoothStateBroadcastReceiver extends BroadcastReceiver {
        private BluetoothStateBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The Integer.MIN_VALUE default keeps a missing extra from matching STATE_OFF. The
            // flag is cleared first so the restart happens once, and startScan(false) then finds
            // the adapter off and asks the user to turn it on.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE) == BluetoothAdapter.STATE_OFF && BLEActivityMi7.this.restartScan) {
                BLEActivityMi7.this.restartScan = false;
                BLEActivityMi7.this.startScan(false);
            }
        }
    }

    public final void addLog(String str) {
        Log.d("tag", str);
    }

    /**
     * BluetoothDevice equality is by address, so repeated advertisements from one device add it
     * only once.
     */
    public final void addFoundDevice(BluetoothDevice device, short rssi) {
        if (!this.foundDevices.contains(device)) {
            addLog("found device: " + device.getName() + ", " + device.getAddress());
            this.foundDevices.add(device);
            this.deviceListAdapter.onDeviceDiscovered(device);
        }
    }

    /**
     * Handles CHAR_FW_STATUS replies on the zip path. It clears the watchdog and ignores replies
     * outside WORKING. A reply beginning 0307 counts as success: the state is set to CONNECT and
     * the app is dropped from AppInstallStore's list. Any other reply ends the install with a
     * failure toast.
     */
    public final void handleDeleteResult(byte[] reValue) {
        this.handler.removeCallbacksAndMessages(null);
        if (this.blueStatus != BlueStatus.WORKING) {
            addLog("Not warking now.");
            return;
        }
        String hexString = ByteHexDump.toHex(reValue);
        if (hexString.startsWith("0307")) {
            updateStatus(BlueStatus.CONNECT);
            ToastUtils.show(getContext(), "删除成功");
            if (this.autoMode) {
                AppInstallStore.uninstallFromFile(this.path, this);
            }
        } else {
            addLog("Unexpected response during firmware update: " + hexString);
            updateStatus(BlueStatus.CONNECT);
            ToastUtils.show(getContext(), "安装失败，请确保zepplife后台运行权限或尝试安装方案2");
        }
    }

    /**
     * Handles CHAR_FW_CONTROL replies. Only the exact reply 0400570100 lets the install continue,
     * after which the status reply is awaited; any other reply returns to CONNECT with a failure
     * toast.
     */
    public final void handleFwControlResult(byte[] reValue) {
        this.handler.removeCallbacksAndMessages(null);
        if (this.blueStatus != BlueStatus.WORKING) {
            addLog("Not warking now.");
            return;
        }
        String hexString = ByteHexDump.toHex(reValue);
        if (!"0400570100".equals(hexString)) {
            addLog("Unexpected response during firmware update: " + hexString);
            updateStatus(BlueStatus.CONNECT);
            ToastUtils.show(getContext(), "安装失败，请确保zepplife后台运行权限或尝试安装方案2");
        }
    }

    /**
     * Step machine for the command path. startInstall writes -48, and each band reply on
     * CHAR_00001531_UUID is matched here to queue the next write to CHAR_COMMAND: 10D001050020 leads to
     * -47, 10D10100 to the 14-byte header, 10D201… to -45,1, 10D301 to the data upload, 10D4… to
     * one block, 10D501… to -42, and 10D601 to done.
     */
    public final void startUpdateProcessMi7(byte[] reValue) {
        // Any reply cancels the 10 s watchdog from startInstall, and it is not posted again for
        // later steps.
        this.handler.removeCallbacksAndMessages(null);
        if (this.blueStatus != BlueStatus.WORKING) {
            addLog("Not warking now.");
            return;
        }
        String hexString = ByteHexDump.toHex(reValue);
        if ("10D001050020".equals(hexString)) {
            enqueueSetCharacteristicValue(CHAR_COMMAND, new byte[]{-47});
        } else if ("10D10100".equals(hexString)) {
            // Header layout: byte 0 is -46 and byte 1 is the mode byte, where compatMode beats
            // useLowPower (-96) and the fallback is 8. Bytes 2–5 hold the firmware size and bytes
            // 6–9 its CRC, in BandTimeCodec.encodeInt32 order, followed by 0, 32, 0 and -1.
            byte[] cmd = new byte[14];
            cmd[0] = -46;
            if (this.compatMode) {
                cmd[1] = -3;
            } else if (this.useLowPower) {
                cmd[1] = -96;
            } else {
                cmd[1] = 8;
            }
            System.arraycopy(BandTimeCodec.encodeInt32(getFirmwareFile().getSize()), 0, cmd, 2, 4);
            System.arraycopy(BandTimeCodec.encodeInt32(getFirmwareFile().getVersion()), 0, cmd, 6, 4);
            cmd[10] = 0;
            cmd[11] = 32;
            cmd[12] = 0;
            cmd[13] = -1;
            enqueueSetCharacteristicValue(CHAR_COMMAND, cmd);
        } else if (hexString.startsWith("10D201")) {
            enqueueSetCharacteristicValue(CHAR_COMMAND, new byte[]{-45, 1});
        } else if ("10D301".equals(hexString)) {
            // The upload starts here: sendData splits the data and queues the first block.
            sendData(getFirmwareFile());
        } else if (hexString.startsWith("10D4")) {
            // The band asks for each later block by replying with its key; a key not in dataMap is
            // answered with -43 instead of data.
            if (this.dataMap.containsKey(hexString)) {
                sendChunks(hexString);
            } else {
                enqueueSetCharacteristicValue(CHAR_COMMAND, new byte[]{-43});
            }
        } else if (hexString.startsWith("10D501")) {
            enqueueSetCharacteristicValue(CHAR_COMMAND, new byte[]{-42});
        } else if (hexString.startsWith("10D1010508")) {
            // A reply beginning 10D1010508 ends the install with the failure toast instead of
            // continuing.
            updateStatus(BlueStatus.CONNECT);
            ToastUtils.show(getContext(), "安装失败，请确保zepplife后台运行权限或尝试安装方案2");
        } else if ("10D601".equals(hexString)) {
            // The state is set to DONE before the toast. Outside autoMode, the installed app is
            // recorded in AppInstallStore from the same path on a worker thread.
            updateStatus(BlueStatus.DONE);
            if (!this.autoMode) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppInstallStore.installFromFile(BLEActivityMi7.this.path, BLEActivityMi7.this);
                    }
                }).start();
            }
            ToastUtils.show(getContext(), "安装完成");
        } else {
            // Any reply not matched above ends the install and returns to CONNECT.
            addLog("Unexpected response during firmware update: " + hexString);
            updateStatus(BlueStatus.CONNECT);
            ToastUtils.show(getContext(), "安装失败，请确保zepplife后台运行权限或尝试安装方案2");
        }
    }

    /**
     * Synchronized because it is entered both from enqueue calls and from GATT write callbacks.
     * The head command runs before it is removed, and writeBusy stays set until a write callback, or a
     * command that writes nothing, clears it, so at most one write is in flight.
     */
    public synchronized void sendNext() {
        if (this.writeBusy) {
            return;
        }
        if (this.cmdQueue.size() > 0) {
            this.writeBusy = true;
            WriteTask command = this.cmdQueue.get(0);
            if (command != null) {
                command.execute();
            }
            this.cmdQueue.remove(0);
        }
    }

    /**
     * Packets are 20 bytes when radioButton5 is checked and 244 otherwise, and blocks are 8192
     * bytes. A 20000-byte file with 244-byte packets becomes blocks of 34, 34 and 15 packets.
     * sentSize is reset and totalSize set before any data write, so the percentage starts at 0.
     */
    public final boolean sendData(FirmwareFile firmwareFile) {
        byte[] bytes = firmwareFile.getBytes();
        int perMaxSize;
        if (this.chunkSize.getCheckedRadioButtonId() == R.id.radioButton5) {
            addLog("perMaxSize = 20");
            perMaxSize = 20;
        } else {
            perMaxSize = 244;
        }
        this.dataMap = splitIntoBlocks(bytes, perMaxSize, 8192);
        this.sentSize = 0;
        this.totalSize = bytes.length;
        sendChunks("10D40000000000");
        return true;
    }

    /**
     * Queues every packet of the named block to CHAR_00001532_UUID in order; an unknown key is only logged.
     */
    public final void sendChunks(String key) {
        if (this.dataMap.containsKey(key)) {
            List packets = this.dataMap.get(key);
            for (int i = 0; i < packets.size(); i++) {
                enqueueSetCharacteristicValue(ESTARBandService.CHAR_00001532_UUID, (byte[]) packets.get(i));
            }
            return;
        }
        addLog("数据包错误key：" + key);
    }

    /**
     * Builds a fresh map from all services, so a characteristic UUID present in two services keeps
     * the later one. The field is replaced only when some service has characteristics, and
     * notifications are enabled afterward either way.
     */
    public final void onServicesFound(List<BluetoothGattService> gattServices) {
        addLog("gattServicesDiscovered");
        if (gattServices == null) {
            addLog("No gatt services discovered: null!");
            return;
        }
        Map<UUID, BluetoothGattCharacteristic> tempMapStore = new HashMap<>();
        for (BluetoothGattService service : gattServices) {
            addLog(service.getUuid().toString());
            addLog("discovered supported service: " + service.getUuid().toString());
            List<BluetoothGattCharacteristic> gattCharacteristics = service.getCharacteristics();
            if (gattCharacteristics == null || gattCharacteristics.isEmpty()) {
                addLog("Supported LE service " + service.getUuid() + "did not return any characteristics");
            } else {
                HashMap<UUID, BluetoothGattCharacteristic> characteristicMap = new HashMap<>(gattCharacteristics.size());
                for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
                    characteristicMap.put(characteristic.getUuid(), characteristic);
                    addLog("    characteristic: " + characteristic.getUuid());
                }
                tempMapStore.putAll(characteristicMap);
                this.characteristicMap = tempMapStore;
            }
        }
        enableNotifications();
    }

    /**
     * Returns null before discovery has run or for a UUID that was not discovered.
     */
    public BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        if (this.characteristicMap == null) {
            addLog("mAvailableCharacteristics == null");
            return null;
        }
        return this.characteristicMap.get(uuid);
    }

    /**
     * The result arrives in onCharacteristicRead and goes on to handleBatteryInfo.
     */
    public void readBatteryCharacteristic() {
        BluetoothGattCharacteristic batteryCharacteristic = findCharacteristic(ESTARBandService.CHAR_00000006_UUID);
        this.bluetoothGatt.readCharacteristic(batteryCharacteristic);
    }

    /**
     * Shows a loading message and then reads the battery state; a successful read ends in
     * finishBatteryRead, which hides the message.
     */
    public final void checkBatteryState() {
        super.showLoading("检测小米运动后台连接情况...");
        readBatteryCharacteristic();
    }

    /**
     * Asks the system to make this phone discoverable for 3600 seconds.
     */
    public final void requestDiscoverable() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 3600);
        startActivity(intent);
    }

    /**
     * Turns on notifications for the four characteristics whose replies drive installs; without a
     * gatt it broadcasts ACTION_CONNECTING_FAIL instead. Each characteristic needs both the
     * descriptor write and the local setCharacteristicNotification call, and one the device lacks
     * or one without a config descriptor is skipped. The descriptor writes wait in cmdQueue, as
     * only one GATT write may be pending; what an earlier link left there is dropped.
     */
    public void enableNotifications() {
        addLog("setBleNotification");
        if (this.bluetoothGatt == null) {
            broadcastUpdate(ACTION_CONNECTING_FAIL);
            return;
        }
        this.cmdQueue.clear();
        this.writeBusy = false;
        UUID[] uuids = {ESTARBandService.CHAR_00001531_UUID, ESTARBandService.CHAR_00000006_UUID, CHAR_FW_CONTROL, CHAR_FW_STATUS};
        addLog("addNotifis");
        for (UUID uuid : uuids) {
            BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
            BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                try {
                    this.cmdQueue.add(new WriteTask() {
                        @Override
                        public void execute() {
                            BLEActivityMi7.this.bluetoothGatt.writeDescriptor(descriptor);
                        }
                    });
                    this.bluetoothGatt.setCharacteristicNotification(characteristic, true);
                    addLog("addNotifi = " + uuid);
                } catch (Exception e) {
                    addLog("Error on addNotifi = " + uuid);
                }
            }
        }
        sendNext();
    }

    /**
     * Resolves a MAC to a device and starts the GATT connection, after which the connect callbacks
     * take over. A malformed address returns false with a toast and a cleared binding. Otherwise
     * it returns true before the link exists, and a 20 s timer resets the UI to READY unless the
     * connected callback clears it first.
     */
    public final boolean connectByAddress(String devAdd) {
        this.bondDevice = null;
        addLog("connect by address " + devAdd);
        if (!BluetoothAdapter.checkBluetoothAddress(devAdd)) {
            addLog("devAdd un effient!");
        } else {
            this.bondDevice = this.bluetoothAdapter.getRemoteDevice(devAdd);
            addLog("Get Device By Address : " + this.bondDevice.getName());
        }
        if (this.bondDevice == null) {
            addLog("device not found");
            ToastUtils.show(getContext(), "无法连接到该设备");
            clearBindDeviceInfo();
            return false;
        }
        // Scanning is stopped before connecting.
        this.bluetoothAdapter.getBluetoothLeScanner().stopScan(this.mScanCallback);
        super.showLoading("设备连接中...");
        addLog("connectGatt");
        // autoConnect false asks for a direct connection; the gatt handle is kept for later writes
        // and for disconnectGatt.
        this.bluetoothGatt = this.bondDevice.connectGatt(this, false, this.gattCallback);
        this.connectionState = connecting;
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BLEActivityMi7.this.updateStatus(BlueStatus.READY);
                BLEActivityMi7.this.hideLoading();
                ToastUtils.show(BLEActivityMi7.this.getContext(), "连接失败");
                BLEActivityMi7.this.onTimeout();
            }
        }, CONNECT_TIMEOUT_MS);
        return true;
    }

    /**
     * Disconnects and closes, then drops the handle, so later calls do nothing until the next
     * connect.
     */
    public void disconnectGatt() {
        if (this.bluetoothGatt != null) {
            addLog("disconnect");
            this.bluetoothGatt.disconnect();
            this.bluetoothGatt.close();
            this.bluetoothGatt = null;
        }
    }

    /**
     * Refused while WORKING; otherwise returns to READY, empties the list, drops the link and
     * forgets the saved device.
     */
    public void cancelInstall() {
        if (BlueStatus.WORKING == this.blueStatus) {
            ToastUtils.show(getContext(), "正在安装中，请稍候");
            return;
        }
        updateStatus(BlueStatus.READY);
        this.deviceListAdapter.clearDevices();
        disconnectGatt();
        clearBindDeviceInfo();
    }

    /**
     * Entry to the command path. It rejects firmware whose type is INVALID, reading and decoding
     * the file on first use through getFirmwareFile. It then clears pending writes, sets WORKING
     * so that queued writes may run, queues -48, and arms a 10 s watchdog that returns to CONNECT
     * unless a reply arrives first.
     */
    public boolean startInstall(boolean cleanable) {
        if (HuamiFirmwareType.INVALID.equals(getFirmwareFile().getFirmwareType())) {
            addLog("FILE NOT SUPPORT");
            ToastUtils.show(getContext(), "不支持的文件");
            updateStatus(BlueStatus.CONNECT);
            return false;
        }
        this.cmdQueue.clear();
        updateStatus(BlueStatus.WORKING);
        enqueueSetCharacteristicValue(CHAR_COMMAND, new byte[]{-48});
        ToastUtils.show(getContext(), "正在安装中，请稍候");
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BLEActivityMi7.this.addLog("Error on sendFw");
                BLEActivityMi7.this.updateStatus(BlueStatus.CONNECT);
                BLEActivityMi7.this.onTimeout();
            }
        }, 10000);
        return true;
    }

    /**
     * Checksum frame on CHAR_00001531_UUID: opcode 4 followed by the 4-byte CRC, or by the 2-byte CRC16
     * for mi3.
     */
    public void sendChecksum(FirmwareFile source) throws IOException {
        if (!"mi3".equals(this.deviceType)) {
            byte[] crc = BandTimeCodec.encodeInt32(getFirmwareFile().getVersion());
            enqueueSetCharacteristicValue(ESTARBandService.CHAR_00001531_UUID, new byte[]{4, crc[0], crc[1], crc[2], crc[3]});
        } else {
            byte[] crc = BandTimeCodec.encodeShort(getFirmwareFile().getShortVersion());
            enqueueSetCharacteristicValue(ESTARBandService.CHAR_00001531_UUID, new byte[]{4, crc[0], crc[1]});
        }
    }

    /**
     * Single-byte commit command on CHAR_00001531_UUID.
     */
    public void sendFwCommit() {
        enqueueSetCharacteristicValue(ESTARBandService.CHAR_00001531_UUID, new byte[]{5});
    }

    /**
     * Frame for CHAR_00000003_UUID: 57, 0, three size bytes, 0, then bytes 18 to 21 of the firmware data
     * itself, so the data must be at least 22 bytes long.
     */
    public final void sendFWChecksum() {
        int packageSize = getFirmwareFile().getSize();
        byte[] firmware = getFirmwareFile().getBytes();
        byte[] sizeBuffer = BandTimeCodec.encodeInt24(packageSize);
        enqueueSetCharacteristicValue(ESTARBandService.CHAR_00000003_UUID, new byte[]{57, 0, sizeBuffer[0], sizeBuffer[1], sizeBuffer[2], 0, firmware[18], firmware[19], firmware[20], firmware[21]});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else so that a cleanup scan can resume; onDestroy unregisters
        // it.
        registerBluetoothReceiver();
        setContentView(R.layout.activity_mi7);
        findViewById(R.id.tv_more).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        this.radioGroup = findViewById(R.id.radioGroup);
        this.chunkSize = findViewById(R.id.radioGroup2);
        this.handleButton = findViewById(R.id.buttonHand);
        // FLAG_KEEP_SCREEN_ON keeps the screen lit while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String filePath = getIntent().getStringExtra("filepath");
        // A file passed in the intent fixes the target: with autoDetect off, the CONNECT button
        // installs this file directly.
        if (filePath != null && !"".equals(filePath)) {
            this.path = filePath;
            this.autoDetect = false;
        }
        // limitMac identifies the user to MacApi; without it the screen closes further
        // below.
        this.limitMac = getIntent().getStringExtra("limitMac");
        CustomTitleBar titleBar = findViewById(R.id.titlebar);
        titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back icon is refused while WORKING, as dispatchKeyEvent does for
                // the back key.
                if (BlueStatus.WORKING == BLEActivityMi7.this.blueStatus) {
                    ToastUtils.show(BLEActivityMi7.this.getContext(), "安装中，请勿退出应用");
                    return;
                }
                BLEActivityMi7.this.finish();
            }
        });
        // Selecting a device goes through DeviceSelectListener, which checks the MAC binding; the
        // second callback cancels the current connection.
        this.deviceListAdapter = new DeviceListAdapter(this, R.id.deviceList, new DeviceSelectListener(this), new DeviceEventListener() {
            @Override
            public void onDeviceSelected(DeviceItem item) {
                BLEActivityMi7.this.cancelInstall();
            }
        });
        this.mCircularProgressView = findViewById(R.id.progress_bar);
        this.mCircularProgressView.setProgress(0);
        this.mCircularProgressView.setText(this.mCircularProgressView.getProgress() + "%");
        this.buttonScan = findViewById(R.id.button);
        this.buttonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main button follows blueStatus: it scans, stops scanning, refuses while
                // installing, or in CONNECT and DONE either picks a file or installs the fixed
                // one.
                if (BlueStatus.UNREADY.equals(BLEActivityMi7.this.blueStatus) || BlueStatus.READY.equals(BLEActivityMi7.this.blueStatus)) {
                    BLEActivityMi7.this.startScan(false);
                } else if (BlueStatus.SCANING.equals(BLEActivityMi7.this.blueStatus)) {
                    BLEActivityMi7.this.stopScan();
                } else if (BlueStatus.WORKING.equals(BLEActivityMi7.this.blueStatus)) {
                    ToastUtils.show(BLEActivityMi7.this.getContext(), "正在安装中，请稍候");
                } else if (BlueStatus.CONNECT.equals(BLEActivityMi7.this.blueStatus) || BlueStatus.DONE.equals(BLEActivityMi7.this.blueStatus)) {
                    if (BLEActivityMi7.this.path == null || BLEActivityMi7.this.autoDetect) {
                        // The picker allows one file with a 20971520-byte (20 MiB) size bound and
                        // opens in the last used folder when that folder still exists; the result
                        // comes back in onActivityResult under requestCode.
                        LFilePicker picker = new LFilePicker().withActivity(BLEActivityMi7.this).withTitle("选择安装文件").withRequestCode(BLEActivityMi7.this.requestCode).withMaxNum(1).withIsGreater(false).withFileSize(20971520).withMutilyMode(false);
                        String lastPath = BLEActivityMi7.this.getSharedPre(KEY_LAST_SELECT_FOLDER);
                        if (lastPath != null && !"".equals(lastPath) && new File(lastPath).exists() && new File(lastPath).isDirectory()) {
                            picker.withStartPath(lastPath);
                        }
                        picker.start();
                        return;
                    }
                    // The radio choices are read at the moment of install: radioButton2 selects
                    // low power, and radioButton3 selects the zip path through startZipInstall
                    // instead of startInstall.
                    BLEActivityMi7.this.useLowPower = BLEActivityMi7.this.radioGroup.getCheckedRadioButtonId() == R.id.radioButton2;
                    BLEActivityMi7.this.autoMode = BLEActivityMi7.this.radioGroup.getCheckedRadioButtonId() == R.id.radioButton3;
                    if (!BLEActivityMi7.this.autoMode) {
                        BLEActivityMi7.this.startInstall(true);
                    } else {
                        BLEActivityMi7.this.startZipInstall();
                    }
                }
            }
        });
        this.handleButton.setOnClickListener(new ManualMacClickListener(this));
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without limitMac the activity closes at once.
        if (this.limitMac == null || "".equals(this.limitMac)) {
            ToastUtils.show(getContext(), "用户信息错误");
            finish();
            return;
        }
        // The binding query runs on its own thread, and its result is handled on the main looper.
        // A null reply ends the screen. Otherwise, with Bluetooth on, a saved address equal to
        // boundMac reconnects automatically, and a different one only shows the bound MAC.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BLEActivityMi7.this.boundMac = MacApi.fetchUserMac(BLEActivityMi7.this.limitMac);
                new Handler(BLEActivityMi7.this.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (BLEActivityMi7.this.boundMac == null) {
                            ToastUtils.show(BLEActivityMi7.this.getContext(), "查询用户信息错误");
                            BLEActivityMi7.this.finish();
                        } else if (BLEActivityMi7.this.bluetoothAdapter != null && BLEActivityMi7.this.bluetoothAdapter.isEnabled()) {
                            String address = BLEActivityMi7.this.getSharedPre(KEY_BLE_ADDRESS);
                            if (address != null && !"".equals(address)) {
                                if (!address.trim().equals(BLEActivityMi7.this.boundMac.trim())) {
                                    ToastUtils.show(BLEActivityMi7.this.getContext(), "MAC地址与绑定不一致，当前绑定的MAC地址为" + BLEActivityMi7.this.boundMac);
                                } else {
                                    BLEActivityMi7.this.connectByAddress(address);
                                }
                            }
                        }
                    }
                });
            }
        }).start();
        // Permissions are requested one at a time from here, and the result callback re-enters
        // requestPermission for the next one.
        requestPermission();
    }

    /**
     * The activity itself, used wherever helpers need a Context.
     */
    public final Context getContext() {
        return this;
    }

    public String getLimitMac() {
        return limitMac;
    }

    public String getBoundMac() {
        return boundMac;
    }

    public void setBoundMac(String mac) {
        boundMac = mac;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts, so a cancelled picker or a refused enable request does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode) {
                List<String> paths = data.getStringArrayListExtra("paths");
                if (paths.size() > 0) {
                    // Only the first selected path is used. Its folder is saved for the next
                    // picker, and firmwareFile is dropped so that the new file is read.
                    this.path = paths.get(0);
                    super.setSharePre(KEY_LAST_SELECT_FOLDER, new File(this.path).getParent());
                    this.firmwareFile = null;
                    this.useLowPower = this.radioGroup.getCheckedRadioButtonId() == R.id.radioButton2;
                    this.autoMode = this.radioGroup.getCheckedRadioButtonId() == R.id.radioButton3;
                    if (!autoMode) {
                        startInstall(true);
                    } else {
                        startZipInstall();
                    }
                }
            } else if (requestCode == REQUEST_ENABLE_BT) {
                // Bluetooth has just been enabled: the adapter is fetched again and scanning
                // starts.
                this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                updateStatus(BlueStatus.READY);
                startScan(false);
            }
        }
    }

    /**
     * Entry to the zip path: the app id that AppPackageParser reads from the archive goes into a fixed command on
     * CHAR_FW_CONTROL. An id of 0, which a read failure also produces, aborts before the state
     * changes. handleFwControlResult and handleDeleteResult then process the replies.
     */
    public void startZipInstall() {
        int appId;
        try {
            appId = AppPackageParser.readAppId(this.path);
        } catch (IOException e) {
            e.printStackTrace();
            appId = 0;
        }
        if (appId == 0) {
            ToastUtils.show(getContext(), "压缩包读取错误");
            return;
        }
        this.cmdQueue.clear();
        updateStatus(BlueStatus.WORKING);

        //第一步 删除
        final byte[] appIdBytes = BandTimeCodec.encodeInt32(appId);
        // Template command whose last four bytes are replaced with the id in BandTimeCodec.encodeInt32
        // order.
        byte[] deleteCommand = hexStringToBytes("030700570014000000A000020103000000000000000000000000002B670000");
        deleteCommand[deleteCommand.length - 4] = appIdBytes[0];
        deleteCommand[deleteCommand.length - 3] = appIdBytes[1];
        deleteCommand[deleteCommand.length - 2] = appIdBytes[2];
        deleteCommand[deleteCommand.length - 1] = appIdBytes[3];
        enqueueSetCharacteristicValue(CHAR_FW_CONTROL, deleteCommand);

        ToastUtils.show(getContext(), "正在删除中，请稍候");
        // 10 s watchdog, cancelled by the first reply handler that runs.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BLEActivityMi7.this.addLog("Error on sendFw");
                BLEActivityMi7.this.updateStatus(BlueStatus.CONNECT);
                BLEActivityMi7.this.onTimeout();
            }
        }, 10000);
    }

    /**
     * Stops scanning, unregisters the receiver and closes GATT; any failure is only logged, so
     * super.onDestroy always runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (!(this.bluetoothAdapter == null || this.bluetoothAdapter.getBluetoothLeScanner() == null)) {
                this.bluetoothAdapter.getBluetoothLeScanner().stopScan(this.mScanCallback);
            }
            unregisterReceiver(this.bluetoothReceiver);
            disconnectGatt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Permissions requestPermission has asked for on this screen; each is asked once, so a refusal
     * moves on to the next one instead of asking again.
     */
    public final Set<String> askedPermissions = new HashSet<>();

    /**
     * Checks permissions in a fixed order: storage, fine location and coarse location, then on
     * Android 12 and later scan, advertise and connect. It requests only the first missing one not
     * yet asked for and returns. On Android 11 and later, once all of these are granted or asked,
     * it opens the all-files access settings if that access is not yet allowed.
     */
    public final void requestPermission() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && this.askedPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestStorage);
            return;
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && this.askedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    requestFineLocation);
            return;
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && this.askedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    requestLocation);
            return;
        }
        if (sdkInt >= Build.VERSION_CODES.S) {
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    && this.askedPermissions.add(Manifest.permission.BLUETOOTH_SCAN)) {
                requestPermissions(
                        new String[]{Manifest.permission.BLUETOOTH_SCAN},
                        requestLocation);
                return;
            }
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED
                    && this.askedPermissions.add(Manifest.permission.BLUETOOTH_ADVERTISE)) {
                requestPermissions(
                        new String[]{Manifest.permission.BLUETOOTH_ADVERTISE},
                        requestLocation);
                return;
            }
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                    && this.askedPermissions.add(Manifest.permission.BLUETOOTH_CONNECT)) {
                requestPermissions(
                        new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                        requestLocation);
                return;
            }
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, requestAllFiles);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Any non-empty result, granted or not, moves on to requestPermission, which asks for
        // the next one still missing and not yet asked; requestLocation also covers the Bluetooth
        // permissions.
        if (grantResults != null && grantResults.length != 0) {
            switch (requestCode) {

                case requestLocation:
                    requestPermission();
                    break;
                case requestStorage:
                case requestFineLocation:
                case requestAllFiles: {
                    requestPermission();
                }
                default:
                    break;
            }
        }
    }

    /**
     * Private preference file named devicesettings_ plus the address; returns null for a missing
     * address.
     */
    public SharedPreferences getDeviceSettings(String deviceAddress) {
        if (deviceAddress == null || deviceAddress.isEmpty()) {
            return null;
        }
        return getSharedPreferences("devicesettings_" + deviceAddress, MODE_PRIVATE);
    }

    /**
     * Reads and decodes the file once per selection, and later calls reuse the cached firmwareFile.
     */
    public FirmwareFile getFirmwareFile() {
        if (this.firmwareFile == null) {
            this.firmwareFile = new FirmwareTypeDetector(readFirmwareBytes());
        }
        return this.firmwareFile;
    }

    /**
     * Wraps a write as a WriteTask and tries to send it at once; if a write is pending, it
     * waits in cmdQueue. When run, the command does nothing unless the state is WORKING. Otherwise
     * it logs non-data writes, and for a data write it adds the packet to sentSize and posts the
     * percentage: 244 of 20000 bytes gives 1%.
     */
    public void enqueueSetCharacteristicValue(final UUID characteristicUUID, final byte[] data) {
        this.cmdQueue.add(new WriteTask() {
            @Override
            public void execute() {
                BluetoothGattCharacteristic characteristic;
                if (BLEActivityMi7.this.blueStatus != BlueStatus.WORKING) {
                    // Nothing is written, so no write callback will clear writeBusy.
                    BLEActivityMi7.this.writeBusy = false;
                    return;
                }
                // Compares references; data writes pass the same ESTARBandService.CHAR_00001532_UUID instance
                // from sendChunks.
                if (ESTARBandService.CHAR_00001532_UUID != characteristicUUID) {
                    BLEActivityMi7.this.addLog("SendData " + characteristicUUID.toString() +
                            ",Data=" + ByteHexDump.toHex(data));
                } else {
                    BLEActivityMi7.this.sentSize = BLEActivityMi7.this.sentSize + data.length;
                    BLEActivityMi7.this.progressHandler.sendEmptyMessage((BLEActivityMi7.this.sentSize * 100) / BLEActivityMi7.this.totalSize);
                }
                characteristic = BLEActivityMi7.this.findCharacteristic(characteristicUUID);
                characteristic.setValue(data);
                BLEActivityMi7.this.bluetoothGatt.writeCharacteristic(characteristic);
            }
        });
        sendNext();
    }

    /**
     * Start marker: one byte for mi3, two bytes otherwise.
     */
    public byte[] getFwStartMarker() {
        if ("mi3".equals(this.deviceType)) {
            return new byte[]{3};
        }
        return new byte[]{3, 1};
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // The back key is swallowed with a warning while WORKING; otherwise it is handled
        // normally.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BlueStatus.WORKING == this.blueStatus) {
                ToastUtils.show(getContext(), "安装中，请勿退出应用");
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads the whole file with one read into a buffer sized by available(), then decompresses it;
     * any failure returns null, and the stream is closed in finally on every path.
     */
    public final byte[] readFirmwareBytes() {
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(this.path);
            byte[] fileBytes = new byte[fi.available()];
            fi.read(fileBytes);
            return GzipDecompressor.decompress(fileBytes);
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
            return null;
        } catch (IOException ie) {
            ie.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException ie1) {
                    ie1.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns 16 bytes from the per-device authkey preference. A 34-character value starting with
     * 0x is parsed as 32 hex digits; anything else is copied as raw string bytes, at most 16. With
     * no stored value the default array comes back unchanged. bondDevice must be set.
     */
    public final byte[] readAuthKey() {
        byte[] ret = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        String s = getDeviceSettings(bondDevice.getAddress()).getString("authkey", null);
        if (s != null && !s.isEmpty()) {
            byte[] trimmedAuthKey = s.getBytes();
            if (s.length() == 34 && s.substring(0, 2).equals("0x")) {
                trimmedAuthKey = hexToBytes(s.substring(2));
            }
            System.arraycopy(trimmedAuthKey, 0, ret, 0, Math.min(trimmedAuthKey.length, 16));
        }
        return ret;
    }

    /**
     * Start frame on CHAR_COMMAND. Devices other than mi3 get 10 bytes: 1, the firmware type, the
     * 3-byte size, 0 and the 4-byte CRC. mi3 gets 5 bytes: 1, the size and the type.
     */
    public void sendFwStartSign() {
        addLog("sendFwStartSign");
        boolean isMi3 = "mi3".equals(this.deviceType);
        byte[] fwSize = BandTimeCodec.encodeInt24(getFirmwareFile().getSize());
        if (!isMi3) {
            byte[] data = new byte[10];
            data[0] = 1;
            data[1] = getFirmwareFile().getFirmwareType().getValue();
            data[2] = fwSize[0];
            data[3] = fwSize[1];
            data[4] = fwSize[2];
            data[5] = 0;
            byte[] crc = BandTimeCodec.encodeInt32(getFirmwareFile().getVersion());
            data[6] = crc[0];
            data[7] = crc[1];
            data[8] = crc[2];
            data[9] = crc[3];
            enqueueSetCharacteristicValue(CHAR_COMMAND, data);
            return;
        }
        enqueueSetCharacteristicValue(CHAR_COMMAND, new byte[]{1, fwSize[0], fwSize[1], fwSize[2], getFirmwareFile().getFirmwareType().getValue()});
    }
}
