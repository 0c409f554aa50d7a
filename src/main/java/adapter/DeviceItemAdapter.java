package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdalio.ble.RemoveCallback;
import com.evdalio.ble.device.ActionListener;

import java.util.List;

import tech.dratera.watchface.R;

/**
 * Shows DeviceListItems with the given row layout: the picture in imageView, the name in tvName,
 * the address in tvDesc. Tapping a row hands its device to selectCallback; the connected row shows
 * btn_cancel, which hands the row to actionListener.
 */
public class DeviceItemAdapter extends BaseAdapter {

    private final Context context;
    private final int layout;
    private final List<DeviceListItem> items;
    private final ActionListener actionListener;
    private final RemoveCallback selectCallback;

    public DeviceItemAdapter(Context context, int layout, List<DeviceListItem> items,
                             ActionListener actionListener, RemoveCallback selectCallback) {
        this.context = context;
        this.layout = layout;
        this.items = items;
        this.actionListener = actionListener;
        this.selectCallback = selectCallback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DeviceListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false);
        final DeviceListItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.imageView)).setImageResource(item.type);
        ((TextView) view.findViewById(R.id.tvName)).setText(item.name);
        ((TextView) view.findViewById(R.id.tvDesc)).setText(item.address);
        view.setOnClickListener(v -> selectCallback.onRemove(item.device));
        View disconnect = view.findViewById(R.id.btn_cancel);
        disconnect.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        disconnect.setOnClickListener(v -> actionListener.onAction(item));
        return view;
    }
}
