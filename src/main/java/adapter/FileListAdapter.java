package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdalio.ble.RemoveCallback;

import java.io.File;
import java.util.List;

import tech.dratera.watchface.R;

/**
 * Rows of FileItems in the given layout: the file's name (tvName), its description (tvDesc) and
 * its tick (checkBox). Unticking a row hands the item's path to the RemoveCallback; the owner
 * removes it from the list.
 */
public class FileListAdapter extends ArrayAdapter<FileItem> {
    private final int layout;
    private final RemoveCallback removeCallback;

    /**
     * selectCallback is not used by these rows; the callers pass null.
     */
    public FileListAdapter(Context context, int layout, List<FileItem> items, RemoveCallback selectCallback,
                           RemoveCallback removeCallback) {
        super(context, layout, items);
        this.layout = layout;
        this.removeCallback = removeCallback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        final FileItem item = getItem(position);
        ((TextView) view.findViewById(R.id.tvName)).setText(new File(item.getPath()).getName());
        ((TextView) view.findViewById(R.id.tvDesc)).setText(item.getDescription());
        CheckBox checkBox = view.findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isChecked());
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (!checked) {
                removeCallback.onRemove(item.getPath());
            }
        });
        return view;
    }
}
