/*
 * Wraps a Dialog showing the load_view layout that the user cannot cancel; callers set its line of
 * text through textView, then show it and dismiss it when the work ends.
 */
package widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import tech.dratera.watchface.R;

/**
 * Modal loading dialog: a spinner with a line of text (layout load_view).
 */
public class LoadingDialog {

    public final Dialog dialog;
    public final TextView textView;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context, R.style.dialogs);
        dialog.setContentView(R.layout.load_view);
        dialog.setCancelable(false);
        // Found only after setContentView has run.
        textView = dialog.findViewById(R.id.loadView);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
