package com.zaltatro.common.plugin;

import android.content.Context;

/**
 * Tells whether a module's classes are loaded; every module is built into the app.
 */
public class DexManager {

    private final ClassLoader loader;

    private DexManager(Context context) {
        this.loader = context.getClassLoader();
    }

    public static DexManager getInstance(Context context) {
        return new DexManager(context);
    }

    public boolean isLoaded(String className) {
        try {
            Class.forName(className, false, loader);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
