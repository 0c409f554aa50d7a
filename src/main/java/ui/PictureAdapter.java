/*
 * Holds the picked pictures in its own list. add and remove change that list and call
 * notifyDataSetChanged so the grid redraws, and getView binds each cell's bitmap and tag from it.
 */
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
 * The chosen pictures as grid cells (layout gridview_item); each cell's tag is its PictureItem.
 */
public class PictureAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<PictureItem> items = new ArrayList<>();

    public PictureAdapter(Activity activity) {
        this.activity = activity;
    }

    public void add(PictureItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void remove(PictureItem item) {
        // PictureItem keeps Object's equals, so only the very instance that was added is removed;
        // an item not in the list leaves it unchanged.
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
        PictureItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.imageView)).setImageBitmap(item.bitmap);
        // Reset on every bind so a recycled cell never keeps the previous picture's item as its
        // tag.
        view.setTag(item);
        return view;
    }
}
