package com.evdalio.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.net.BindException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import app.ble.support.BandTimeCodec;
import app.ble.support.Crc32Util;
import app.ble.support.MacApi;
import standin.MacServer;

import support.ESTARBandService;

/**
 * Stand-in for a band (not a real device), under Robolectric's Bluetooth shadows: it advertises
 * its name, accepts the GATT connection, offers the 1531/1532/0003/0006/0016/0017 characteristics
 * and answers the commands written to them as the screens expect, one callback at a time on the
 * main looper as a real link would; the services found come on a thread of their own, as from a
 * binder. It notifies only on characteristics whose configuration descriptor the phone wrote, and
 * drops a descriptor write sent while another is pending, as a real stack refuses it. Mi Band 7
 * commands (D0 to D6, blocks asked by 10D4 and their offset) and the older Huami ones (01 start,
 * 03 data, 04 checksum, 05 check) are told apart by their first byte; 0016 takes the
 * delete-by-app-id command. The file's bytes land in received and are checked against the size and
 * CRC-32 the phone announced. With refuse set, the band turns down the start (10D1010508, 100102)
 * or the delete (0300). The static helpers bind a user's MAC on the MAC server stand-in and drive
 * the screens' looper and lists.
 */
public class FakeBand {
    public static final UUID SERVICE_FEE0 = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_FEE1 = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    public static final UUID CHAR_0016 = UUID.fromString("00000016-0000-3512-2118-0009af100700");
    public static final UUID CHAR_0017 = UUID.fromString("00000017-0000-3512-2118-0009af100700");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /** Offsets of the Mi Band 7 blocks the band asked for after the first. */
    public final List<Integer> askedOffsets = new ArrayList<>();
    public final List<Integer> deletedApps = new ArrayList<>();
    public boolean refuse;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Set<UUID> enabled = new HashSet<>();
    private boolean descriptorPending;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private int size;
    private int crc;
    private int blockEnd;
    private boolean blocks;

    public FakeBand(String name, String mac) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connect);
        BluetoothGattService fee0 = new BluetoothGattService(SERVICE_FEE0, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattService fee1 = new BluetoothGattService(SERVICE_FEE1, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(fee1, ESTARBandService.CHAR_00001531_UUID);
        add(fee1, ESTARBandService.CHAR_00001532_UUID);
        add(fee0, ESTARBandService.CHAR_00000003_UUID);
        add(fee0, ESTARBandService.CHAR_00000006_UUID);
        add(fee0, CHAR_0016);
        add(fee0, CHAR_0017);
        services.add(fee0);
        services.add(fee1);
    }

    private static void add(BluetoothGattService service, UUID uuid) {
        int properties = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
    }

    /**
     * Starts the MAC server stand-in once for the test run, where watchface.macUrl (pom.xml) points
     * MacApi, and binds mac to user through MacApi itself.
     */
    public static void bind(String user, String mac) throws Exception {
        try {
            new MacServer(URI.create(MacApi.baseUrl).getPort());
        } catch (BindException alreadyServing) {
            // started by an earlier test of this run
        }
        if (!"success".equals(MacApi.updateUserMac(user, mac))) {
            throw new IllegalStateException("MAC server refused " + mac);
        }
    }

    /** Runs the main looper, 50 ms of its clock at a time, until done holds (at most 10 s). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Taps row index of the list view with that id, through the list's own adapter. */
    public static void tapRow(Activity activity, int listId, int index, int buttonId) {
        ListView list = activity.findViewById(listId);
        View row = list.getAdapter().getView(index, null, list);
        (buttonId == 0 ? row : row.findViewById(buttonId)).performClick();
    }

    /** Takes the characteristic away, as on a band that lacks it. */
    public void lack(UUID uuid) {
        services.forEach(service -> service.getCharacteristics().removeIf(c -> c.getUuid().equals(uuid)));
    }

    /** Shows the band to LE scans: those to come and the older LeScanCallbacks running now. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(device, -50, new byte[0]);
        }
    }

    private void connect(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Peer());
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
        }
        main.post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    private void notify(UUID uuid, int... reply) {
        if (!enabled.contains(uuid)) {
            return;
        }
        byte[] value = new byte[reply.length];
        for (int i = 0; i < reply.length; i++) {
            value[i] = (byte) reply[i];
        }
        main.post(() -> {
            BluetoothGattCharacteristic characteristic = gatt.getService(uuid.equals(ESTARBandService.CHAR_00001531_UUID)
                    ? SERVICE_FEE1 : SERVICE_FEE0).getCharacteristic(uuid);
            characteristic.setValue(value);
            app.onCharacteristicChanged(gatt, characteristic);
        });
    }

    private boolean fileChecks(int announcedCrc) {
        return received.size() == size && Crc32Util.crc32(received.toByteArray()) == announcedCrc;
    }

    private void command(byte[] v) {
        int ok = refuse ? 2 : 1;
        switch (v[0] & 0xFF) {
            case 0xD0:
                notify(ESTARBandService.CHAR_00001531_UUID, 0x10, 0xD0, 0x01, 0x05, 0x00, 0x20);
                break;
            case 0xD1:
                if (refuse) {
                    notify(ESTARBandService.CHAR_00001531_UUID, 0x10, 0xD1, 0x01, 0x05, 0x08);
                } else {
                    notify(ESTARBandService.CHAR_00001531_UUID, 0x10, 0xD1, 0x01, 0x00);
                }
                break;
            case 0xD2:
                size = BandTimeCodec.readInt32(Arrays.copyOfRange(v, 2, 6));
                crc = BandTimeCodec.readInt32(Arrays.copyOfRange(v, 6, 10));
                notify(ESTARBandService.CHAR_00001531_UUID, 0x10, 0xD2, 0x01);
                break;
            case 0xD3:
                received.reset();
                blocks = true;
                blockEnd = Math.min(8192, size);
                notify(ESTARBandService.CHAR_00001531_UUID, 0x10, 0xD3, 0x01);
                break;
            case 0xD5:
                notify(ESTARBandService.CHAR_00001531_UUID, 0x10, 0xD5, 0x01);
                break;
            case 0xD6:
                notify(ESTARBandService.CHAR_00001531_UUID, 0x10, 0xD6, fileChecks(crc) ? 0x01 : 0x00);
                break;
            case 0x01:
                size = BandTimeCodec.readInt32(v[2], v[3], v[4], (byte) 0);
                received.reset();
                blocks = false;
                notify(ESTARBandService.CHAR_00001531_UUID, 0x10, 0x01, ok);
                break;
            case 0x00:
            case 0x04:
                if (v.length == 5) {
                    int sent = BandTimeCodec.readInt32(Arrays.copyOfRange(v, 1, 5));
                    notify(ESTARBandService.CHAR_00001531_UUID, 0x10, 0x04, fileChecks(sent) ? 0x01 : 0x04);
                } else if (received.size() >= size) {
                    notify(ESTARBandService.CHAR_00001531_UUID, 0x10, 0x03, 0x01);
                }
                break;
            case 0x05:
                notify(ESTARBandService.CHAR_00001531_UUID, 0x10, 0x05, 0x01);
                break;
            default:
                break;
        }
    }

    private void data(byte[] v) {
        received.write(v, 0, v.length);
        if (blocks && received.size() >= blockEnd) {
            int next = blockEnd;
            askedOffsets.add(next);
            blockEnd = Math.min(next + 8192, size);
            byte[] offset = BandTimeCodec.encodeInt32(next);
            notify(ESTARBandService.CHAR_00001531_UUID, 0x10, 0xD4, offset[0] & 0xFF, offset[1] & 0xFF,
                    offset[2] & 0xFF, offset[3] & 0xFF, 0x00);
        }
    }

    private void delete(byte[] v) {
        deletedApps.add(BandTimeCodec.readInt32(Arrays.copyOfRange(v, v.length - 4, v.length)));
        notify(CHAR_0016, 0x04, 0x00, 0x57, 0x01, 0x00);
        notify(CHAR_0017, 0x03, refuse ? 0x00 : 0x07, 0x00);
    }

    /** Takes the phone's writes in place of the screen's callback and hands the rest on. */
    private class Peer extends BluetoothGattCallback {
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            UUID uuid = characteristic.getUuid();
            main.post(() -> app.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS));
            if (ESTARBandService.CHAR_00001531_UUID.equals(uuid)) {
                command(value);
            } else if (ESTARBandService.CHAR_00001532_UUID.equals(uuid)) {
                data(value);
            } else if (CHAR_0016.equals(uuid)) {
                delete(value);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (descriptorPending) {
                return;
            }
            descriptorPending = true;
            enabled.add(descriptor.getCharacteristic().getUuid());
            main.post(() -> {
                descriptorPending = false;
                app.onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            FutureTask<Void> binder = new FutureTask<>(() -> app.onServicesDiscovered(g, status), null);
            new Thread(binder).start();
            try {
                binder.get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e.getCause());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }
    }
}
