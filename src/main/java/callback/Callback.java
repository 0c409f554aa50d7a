package callback;

/**
 * Result callback the screens pass to worker threads and dialogs; data may be null.
 */
public interface Callback {
    void callback(Object data);
}
