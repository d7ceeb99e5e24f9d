/*
 * Keeps one process-wide Context in a static field: init stores it, terminate sets it back to
 * null, and getAssets returns the asset manager of whatever context is stored at that moment.
 */
package com.dalbenex.orm.util;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Holds the context that SugarContext was initialized with.
 */
public final class ContextUtil {

    private static Context context;

    private ContextUtil() {
    }

    public static void init(Context context) {
        ContextUtil.context = context;
    }

    public static void terminate() {
        context = null;
    }

    public static AssetManager getAssets() {
        return context.getAssets();
    }
}
