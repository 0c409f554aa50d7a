/*
 * Binds a ListItem list that the caller owns and that is not copied. getCount and getItem read it
 * directly, so changes the caller makes show after notifyDataSetChanged. getView inflates or
 * reuses a row, writes its title and rewires both click listeners for that position; both
 * callbacks receive the row's appInfo rather than the ListItem.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdalio.ble.RemoveCallback;

import java.util.List;

import tech.dratera.watchface.R;

/**
 * Shows ListItems with the given row layout (its textViewSimple holds the title). Tapping a
 * selectable row hands its entry to selectCallback; the row's btn_cancel, where the layout has
 * one, hands it to removeCallback.
 */
public class DeviceAdapter extends BaseAdapter {

    private final Context context;
    private final int layout;
    private final List<ListItem> items;
    private final RemoveCallback selectCallback;
    private final RemoveCallback removeCallback;

    public DeviceAdapter(Context context, int layout, List<ListItem> items,
                         RemoveCallback selectCallback, RemoveCallback removeCallback) {
        this.context = context;
        this.layout = layout;
        this.items = items;
        this.selectCallback = selectCallback;
        this.removeCallback = removeCallback;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(int position) {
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
        final ListItem item = getItem(position);
        ((TextView) view.findViewById(R.id.textViewSimple)).setText(item.title);
        // A reused row may still hold the listener of an earlier selectable row, so a
        // non-selectable row sets null to clear it.
        view.setOnClickListener(item.selectable ? v -> selectCallback.onRemove(item.appInfo) : null);
        View remove = view.findViewById(R.id.btn_cancel);
        if (remove != null) {
            // Set on every bind so the lambda captures this position's item rather than the one a
            // recycled row was first bound to.
            remove.setOnClickListener(v -> removeCallback.onRemove(item.appInfo));
        }
        return view;
    }
}
