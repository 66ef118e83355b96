package com.torsaza.ra.health.utils;

import android.content.Context;

/**
 * Keeps the application context for the utilities that have none of their own.
 */
public class ContextUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
