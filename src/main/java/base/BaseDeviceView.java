package base;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the list controllers: holds the screen that shows the list.
 */
public class BaseDeviceView {

    private final Activity activity;

    public BaseDeviceView(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    public Context getAppContext() {
        return activity.getApplicationContext();
    }
}
