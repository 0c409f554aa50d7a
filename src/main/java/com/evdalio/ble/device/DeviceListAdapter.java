/*
 * Keeps the on-screen list of scanned watches. Each discovered Bluetooth device is matched to the
 * first fitting profile; a DeviceItem and its display row are then appended on the main thread and
 * the adapter is refreshed. This class adds to devices and items together and clears them
 * together. The adapter's RemoveCallback forwards its object as a DeviceItem to selectionListener,
 * while onAction sends null to listener.
 */
package com.evdalio.ble.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.evdalio.ble.RemoveCallback;

import app.devices.MiBand7Device;
import mi3.Mi3Model;
import mi4.Mi4Model;
import mi5.Mi5Model;
import adapter.DeviceItemAdapter;
import adapter.DeviceListItem;
import gtr.GtrModel;
import gts.GtsModel;
import base.BaseDeviceView;

import tech.dratera.watchface.R;

public class DeviceListAdapter extends BaseDeviceView implements ActionListener {
    public static String logTag = "DeviceManager";

    public DeviceEventListener listener;

    public final List<DeviceListItem> items = new ArrayList<>();

    public final List<DeviceItem> devices = new ArrayList<>();

    public DeviceItemAdapter adapter;

    public ListView listView;

    public List<DeviceConnection> profiles = new ArrayList<>();

    public DeviceListAdapter(Activity activity, int listViewId, final DeviceEventListener selectionListener, DeviceEventListener listener) {
        super(activity);
        listView = activity.findViewById(listViewId);
        adapter = new DeviceItemAdapter(getContext(), R.layout.listview_item, items, this, new RemoveCallback() {
            @Override
            public void onRemove(Object o) {
                if (selectionListener != null) {
                    selectionListener.onDeviceSelected((DeviceItem) o);
                }
            }
        });
        listView.setAdapter(adapter);
        this.listener = listener;

        // Order matters: findProfile returns the first profile that matches, so an earlier entry
        // wins when two patterns fit the same name.
        profiles.add(new MiBand7Device());
        profiles.add(new Mi5Model());
        profiles.add(new Mi4Model());
        profiles.add(new Mi3Model());
        profiles.add(new GtsModel());
        profiles.add(new GtrModel());
    }


    @Override
    public void onAction(Object data) {
        if(listener != null) {
            listener.onDeviceSelected(null);
        }
    }

    /**
     * A device already listed returns its stored profile without adding a row, and an unsupported
     * one returns null. Otherwise the profile is returned at once, but the row is added only by
     * the task posted about 10 ms later, so callers cannot expect it in devices yet.
     */
    public DeviceConnection addDevice(BluetoothDevice device, boolean selected) {
        for (DeviceItem item : devices) {
            if (item.bluetoothDevice.equals(device)) {
                return item.profile;
            }
        }
        if(!isSupported(device)) {
            return null;
        }
        DeviceConnection profile = findProfile(device);

        // Posting to the main looper keeps list and adapter changes on the UI thread even when
        // scan results arrive on another thread.
        new Handler(getAppContext().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceItem deviceItem = new DeviceItem();
                deviceItem.profile = profile;
                deviceItem.bluetoothDevice = device;
                devices.add(deviceItem);
                DeviceListItem deviceListItem = createItem(deviceItem, selected);
                items.add(deviceListItem);
                adapter.notifyDataSetChanged();
            }
        }, 10);
        return profile;
    }

    public void onDeviceDiscovered(BluetoothDevice device) {
        addDevice(device, false);
    }

    public void clearDevices() {
        devices.clear();
        items.clear();
        // The lists are emptied at once on the calling thread; only the adapter refresh is posted.
        new Handler(getAppContext().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 10);
    }

    public DeviceListItem createItem(DeviceItem deviceItem, boolean selected) {
        DeviceListItem deviceListItem = new DeviceListItem();
        deviceListItem.setName(deviceItem.bluetoothDevice.getName());
        deviceListItem.setAddress(deviceItem.bluetoothDevice.getAddress());
        // The row type is the profile's feature type, which by default is its image resource id.
        deviceListItem.setType(deviceItem.profile.getFeatureType());
        deviceListItem.setSelected(selected);
        deviceListItem.device = deviceItem;
        return deviceListItem;
    }

    public DeviceConnection findProfile(BluetoothDevice bluetoothDevice) {
        DeviceConnection profile = null;
        for(DeviceConnection p : profiles) {
            // A profile fits when the name contains its name pattern and not its exclude pattern.
            // With pattern "X" and exclude "X Pro", a device called "X Pro 1" is skipped here and
            // the loop moves on to the next profile.
            if (bluetoothDevice.getName() != null && bluetoothDevice.getName().contains(p.getNamePattern()) && (p.getExcludePattern() == null || !bluetoothDevice.getName().contains(p.getExcludePattern()))) {
                profile = p;
                break;
            }

            // The alternate pattern is tried only when the main one fails for this profile, and it
            // uses the same exclude test.
            if(p.getAltNamePattern() != null && bluetoothDevice.getName() != null && bluetoothDevice.getName().contains(p.getAltNamePattern()) && (p.getExcludePattern() == null || !bluetoothDevice.getName().contains(p.getExcludePattern()))) {
                profile = p;
                break;
            }
        }
        // A device with no name matches nothing and also ends up here.
        if (profile == null) {
            Log.d(logTag, "Unsupport Device:" + bluetoothDevice.getName());
            return null;
        }
        return profile;
    }

    public boolean isSupported(BluetoothDevice device) {
        return findProfile(device) != null;
    }
}
