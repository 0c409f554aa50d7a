/*
 * Callback that reports progress as current out of total.
 */
package app.ble.support;

public interface ProgressListener {
    void onProgress(long current, long total);
}
