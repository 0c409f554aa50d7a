/*
 * Holds one shared factory, reached through getInstance, whose create builds a ConfigObject for a
 * Context; the instance is made when the nested holder class first loads.
 */
package com.dalrilor.fusion;

import android.content.Context;

public class ConfigSingleton extends BaseAdFactory {

    public static ConfigSingleton getInstance() {
        return InstanceHolder.get();
    }

    @Override
    public ConfigObject create(Context context) {
        return new ConfigObject(context);
    }

    public abstract static class InstanceHolder {
        public static ConfigSingleton instance = new ConfigSingleton();

        public static ConfigSingleton get() {
            return instance;
        }
    }

    /**
     * While the holder is still initializing, its field reads null, so that first construction
     * passes; any later direct construction finds the instance set and throws.
     */
    public ConfigSingleton() {
        if (InstanceHolder.get() != null) {
            throw new RuntimeException("Singleton ...");
        }
    }

}
