/*
 * Runs on a background thread, waits one second, then posts a ClickTriggerTask to the main looper
 * so that the text change and the click happen on the UI thread.
 */
package com.evdalio.ble.mitan;

import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;

public class DelayedClickTask implements Runnable {
    private final ResourceActivity activity;
    final EditText text;
    final String message;
    public final Button button;


    public DelayedClickTask(ResourceActivity activity, EditText text, String message, Button button) {
        this.activity = activity;
        this.text = text;
        this.message = message;
        this.button = button;
    }

    @Override
    public void run() {
        try {
            // The sleep blocks only this worker thread, not the UI.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // An interrupt ends the thread with an unchecked exception, so no click is posted.
            throw new RuntimeException(e);
        }
        new Handler(activity.getApplicationContext().getMainLooper()).post(new ClickTriggerTask(this));
    }
}
