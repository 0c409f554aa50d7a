package ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import tech.dratera.watchface.R;

/**
 * The picked pictures as grid cells; each cell's tag is its ImageItem.
 */
public class ImageGridAdapter extends BaseAdapter {
    public final Activity activity;
    public final List<ImageItem> items = new ArrayList<>();

    public ImageGridAdapter(Activity activity) {
        this.activity = activity;
    }

    public void addItem(ImageItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void removeItem(ImageItem item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.gridview_item, parent, false);
        ImageItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.ivImage)).setImageBitmap(item.bitmap);
        view.setTag(item);
        return view;
    }
}
