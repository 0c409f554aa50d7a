package com.longsh.optionframelibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Stand-in for the option dialog of the OptionFrame library (com.longsh.optionframelibrary),
 * which no registry here serves: a list of options at the bottom of
 * the screen, shown as soon as it is made. Only the members PreviewActivity calls.
 */
public class OptionBottomDialog extends Dialog {
    public final ListView listView;

    public OptionBottomDialog(Context context, List<String> options) {
        super(context);
        listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, options));
        setContentView(listView);
        getWindow().setGravity(Gravity.BOTTOM);
        show();
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
