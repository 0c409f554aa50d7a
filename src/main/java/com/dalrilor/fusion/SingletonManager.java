/*
 * Holds one shared factory instance, which creates a new AdClient on each call to create.
 */
package com.dalrilor.fusion;

import android.content.Context;

/**
 * 单例BaseAdFactory
 */
public class SingletonManager extends BaseAdFactory {

    public abstract static class SingletonHolder {
        public static SingletonManager INSTANCE = new SingletonManager();

        public static SingletonManager getInstance() {
            return INSTANCE;
        }
    }

    public SingletonManager() {
        // While the holder class initialises, INSTANCE is still null, so the first construction
        // passes and any later call to this constructor throws.
        if (SingletonHolder.getInstance() != null) {
            throw new RuntimeException("Singleton ...");
        }
    }

    public static SingletonManager getInstance() {
        return SingletonHolder.getInstance();
    }

    @Override
    public AdClient create(Context context) {
        return new AdClient(context);
    }
}
