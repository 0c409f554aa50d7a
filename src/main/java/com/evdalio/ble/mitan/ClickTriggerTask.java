/*
 * Main-thread step of DelayedClickTask: puts the stored text in the field, then clicks the button
 * so that its listener reads that text.
 */
package com.evdalio.ble.mitan;

public class ClickTriggerTask implements Runnable {
    private final DelayedClickTask task;

    public ClickTriggerTask(DelayedClickTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.text.setText(task.message);
        task.button.performClick();
    }
}
