package ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import tech.dratera.watchface.R;

/**
 * A message with a negative and a positive button (layout layout_dialog), and an input line that
 * shows only once text is put in it. Both buttons call the listener; the listener dismisses.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmDialogListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    public final TextView contentView;
    public final EditText inputView;
    public final Button negativeButton;
    public final Button positiveButton;

    public ConfirmDialog(Context context, int themeResId, String content, final ConfirmDialogListener listener) {
        this(context, themeResId, content, listener, R.layout.layout_dialog);
    }

    /**
     * With a layout of its own that holds the same views, such as dialog_bl with its two size
     * fields.
     */
    public ConfirmDialog(Context context, int themeResId, String content, final ConfirmDialogListener listener, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);
        contentView = findViewById(R.id.failure_content);
        inputView = findViewById(R.id.editText);
        negativeButton = findViewById(R.id.failure_back);
        positiveButton = findViewById(R.id.failure_ok);
        contentView.setText(content);
        negativeButton.setOnClickListener(v -> listener.onClick(this, false));
        positiveButton.setOnClickListener(v -> listener.onClick(this, true));
    }

    public ConfirmDialog setNegativeText(String text) {
        negativeButton.setText(text);
        return this;
    }

    public ConfirmDialog setPositiveText(String text) {
        positiveButton.setText(text);
        return this;
    }

    public ConfirmDialog setInputText(String text) {
        inputView.setVisibility(View.VISIBLE);
        inputView.setText(text);
        return this;
    }

    public ConfirmDialog setInputEnabled(boolean enabled) {
        inputView.setEnabled(enabled);
        return this;
    }

    public String getInputText() {
        return inputView.getText().toString();
    }
}
