package startup;

import android.app.Application;

/**
 * Start-up work that AppApplication runs once its integrity checks pass. The screens need nothing
 * set up ahead of them, so it only keeps the Application.
 */
public class AppInitializer {

    private static final AppInitializer INSTANCE = new AppInitializer();

    public Application application;

    public static AppInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }
}
