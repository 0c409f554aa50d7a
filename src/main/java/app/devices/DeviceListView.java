/*
 * Keeps a ListView of AppInfo entries in step with two parallel lists: devices for duplicate
 * checks and items as the rows the DeviceAdapter draws. Adding and clearing are posted to the main
 * looper, so the lists and the adapter change on one thread in the order the calls were made. The
 * adapter gets two RemoveCallbacks: this view, which forwards to selectionCallback, and an
 * anonymous one that forwards to itemListener. supportedDevices is a separate lookup table that
 * matches Bluetooth devices to a DeviceConnection by name.
 */
package app.devices;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;

import com.evdalio.ble.RemoveCallback;
import com.evdalio.ble.device.AppInfo;
import com.evdalio.ble.device.AppItemListener;
import com.evdalio.ble.device.DeviceConnection;

import java.util.ArrayList;
import java.util.List;

import base.BaseDeviceView;
import tech.dratera.watchface.R;
import ui.DeviceAdapter;
import ui.ListItem;

public class DeviceListView extends BaseDeviceView implements RemoveCallback {

    /**
     * Log tag used when findMatchingDevice finds no match.
     */
    public static String TAG ="DeviceManager";

    /**
     * Backing list of the adapter; in the shown methods it only changes inside posted runnables,
     * followed by notifyDataSetChanged.
     */
    public final List<ListItem> items = new ArrayList<ListItem>();
    /**
     * Holds one AppInfo per row in items, in the same order, and is used only to reject
     * duplicates.
     */
    public final List<AppInfo> devices = new ArrayList<AppInfo>();
    public DeviceAdapter adapter;
    public ListView list;
    public AppItemListener selectionCallback;
    /**
     * Scanned in list order by findMatchingDevice; while it is empty, no device is supported.
     */
    public List<DeviceConnection> supportedDevices = new ArrayList<>();

    /**
     * Uses the default row layout listview_item_app.
     */
    public DeviceListView(Activity activity, int list, AppItemListener appItemListener, AppItemListener selectionCallback) {
        this(activity, list, appItemListener, selectionCallback, R.layout.listview_item_app);
    }

    public DeviceListView(Activity activity,
                             int list,
                             final AppItemListener itemListener,
                             AppItemListener selectionCallback,
                             int adapterLayout) {
        super(activity);
        // The id must exist in the activity's current layout; otherwise findViewById returns null
        // and setAdapter throws.
        this.list = activity.findViewById(list);
        // The adapter is handed the same items list that the add and clear methods later change.
        this.adapter = new DeviceAdapter(
                super.getAppContext(),
                adapterLayout,
                this.items,
                this,
                new RemoveCallback() {
                    @Override
                    public void onRemove(Object item) {
                        // A null itemListener turns this into a no-op; the item is cast to
                        // AppInfo, so a different type throws ClassCastException.
                        if(itemListener != null)
                        itemListener.onResourceSelected((AppInfo)item);
                    }
                });
        this.list.setAdapter(adapter);
        this.selectionCallback = selectionCallback;
    }


    /**
     * A tap on a row goes to selectionCallback, not to itemListener.
     */
    @Override
    public void onRemove(Object item) {
        if(selectionCallback != null)
            selectionCallback.onResourceSelected((AppInfo)item);
    }

    public void addDevice(AppInfo appInfo){
        addDeviceEntry(appInfo, false);
    }

    public void addDeviceEntry(AppInfo appInfo, boolean isSync) {

        // The lists change and the adapter is notified on the main looper, so this method can be
        // called from any thread.
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The duplicate check uses AppInfo.equals and runs inside the runnable, so it sees
                // every earlier posted add: two quick posts of the same appInfo add only one row.
                if(devices.contains(appInfo)) return;

                devices.add(appInfo);

                items.add(createListItem(appInfo, isSync));
                adapter.notifyDataSetChanged();
            }

        });

    }


    public void clearDevices() {
        // Posted to the same looper as the adds, so add then clear leaves the list empty.
        Handler handler = new Handler(getContext().getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                devices.clear();
                items.clear();
                adapter.notifyDataSetChanged();
            }

        });
    }


    public ListItem createListItem(AppInfo appInfo, boolean isSync) {

        ListItem result = new ListItem();
        result.setId(appInfo.resourceId);
        if(appInfo.title != null) {
            result.setTitle(appInfo.title);
        } else {
            // With a null title, type 5 and detail "1.2" give "appId: 5  version: 1.2".
            result.setTitle("appId: " + appInfo.type + "  version: " + appInfo.detail);
        }
        result.setSelectable(true);
       result.appInfo = appInfo;

        return result;
    }

    /**
     * 寻找已知的设备类型
     */

    public DeviceConnection findMatchingDevice(BluetoothDevice d) {
        // The first candidate whose pattern is a substring of the name wins: "Xiaomi Smart Band 7
        // 1A2B" matches "Xiaomi Smart Band 7". A null name never matches.
        for (DeviceConnection candidate : supportedDevices) {
            if ((d.getName() != null) && d.getName().contains(candidate.getNamePattern())
                    ) {
                return candidate;
            }
        }
        // Reached when nothing matches, including a null name.
        Log.d(TAG, "Unsupport Device:" + d.getName());
        return null;
    }

    public boolean isSupported(BluetoothDevice device) {
        return (findMatchingDevice(device) != null);
    }

}
