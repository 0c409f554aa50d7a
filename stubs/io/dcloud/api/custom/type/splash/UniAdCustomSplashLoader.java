package io.dcloud.api.custom.type.splash;

import android.view.ViewGroup;

import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

/**
 * Stand-in for the DCloud uni-ad runtime's splash loader base (no registry serves the runtime):
 * the runtime shows a loaded splash in a container of its own.
 */
public abstract class UniAdCustomSplashLoader extends UniAdCustomBaseLoader {
    public abstract void show(ViewGroup container);

    public abstract boolean isReady();

    public abstract void destroy();
}
