package app.ble.support;

/**
 * One queued GATT write; the Bluetooth screens run the head of their queue when the previous
 * write has completed.
 */
public interface WriteTask {
    void execute();
}
