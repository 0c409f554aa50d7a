/*
 * Holds one shared factory, reached through getInstance, whose create builds an AdLoader for a
 * Context via LoaderFactory; the instance is made when the nested holder first loads.
 */
package com.dalrilor.fusion;

import android.content.Context;

public class LoaderSingleton extends BaseAdFactory {

    public static LoaderSingleton getInstance() {
        return InstanceHolder.get();
    }

    @Override
    public AdLoader create(Context context) {
        return new LoaderFactory().build(context);
    }

    public abstract static class InstanceHolder {
        public static LoaderSingleton instance = new LoaderSingleton();

        public static LoaderSingleton get() {
            return instance;
        }
    }

    /**
     * The first construction happens while the holder's field is still null and passes; a later
     * direct call finds the instance set and throws.
     */
    public LoaderSingleton() {
        if (InstanceHolder.get() != null) {
            throw new RuntimeException("Singleton ...");
        }
    }
}
