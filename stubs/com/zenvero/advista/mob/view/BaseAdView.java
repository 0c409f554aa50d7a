package com.zenvero.advista.mob.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Advista ad SDK's ad view (no registry serves the SDK; an ad service is not
 * rebuilt): a plain placeholder, one slate-blue panel that names its slot, with a close (or skip)
 * button, tagged "close", in its top right corner.
 */
public class BaseAdView extends FrameLayout {
    public final TextView closeButton;
    public Runnable onShown;

    public BaseAdView(Context context, String slotId, String closeText) {
        super(context);
        setBackgroundColor(0xFF37474F);
        TextView label = new TextView(context);
        label.setText("Ad · " + slotId);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        closeButton = new TextView(context);
        closeButton.setText(closeText);
        closeButton.setTag("close");
        closeButton.setTextColor(Color.BLACK);
        closeButton.setBackgroundColor(0xFFECEFF1);
        closeButton.setPadding(24, 12, 24, 12);
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (onShown != null) onShown.run();
    }
}
