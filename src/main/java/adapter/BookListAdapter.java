package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdalio.ble.RemoveCallback;
import com.evdalio.ble.device.ActionListener;

import java.io.File;
import java.util.List;

import tech.dratera.watchface.R;

/**
 * Rows of chosen files: the file name on a check box, the status line and a remove button. The
 * remove button hands the item's path to removeCallback; ticking a row tells actionListener.
 */
public class BookListAdapter extends ArrayAdapter<BookItem> {
    public final int resource;
    public final ActionListener actionListener;
    public final RemoveCallback removeCallback;

    public BookListAdapter(Context context, int resource, List<BookItem> items, ActionListener actionListener,
                           RemoveCallback removeCallback) {
        super(context, resource, items);
        this.resource = resource;
        this.actionListener = actionListener;
        this.removeCallback = removeCallback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BookItem item = getItem(position);
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        CheckBox checkBox = view.findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(new File(item.getPath()).getName());
        checkBox.setChecked(item.isChecked());
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            item.setChecked(checked);
            if (actionListener != null) {
                actionListener.onAction(item);
            }
        });
        ((TextView) view.findViewById(R.id.tvDesc)).setText(item.getStatus());
        view.findViewById(R.id.clearBtn).setOnClickListener(v -> {
            if (removeCallback != null) {
                removeCallback.onRemove(item.getPath());
            }
        });
        return view;
    }
}
