package app.ble.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts that may be requested from any thread; the toast is always posted to the main
 * looper, so worker threads can call it directly.
 */
public class ToastUtils {

    public static void showToast(Context context, String text) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
    }

    public static void show(Context context, String text) {
        showToast(context, text);
    }
}
