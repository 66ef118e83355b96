/*
 * Wraps the default SharedPreferences obtained through ContextUtils, so ContextUtils.init must
 * have run before getInstance. Writes use apply, which updates memory at once and saves to disk in
 * the background.
 */
package com.torsaza.ra.health.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences.
 */
public class SPUtils {
    private final SharedPreferences sp;

    private SPUtils() {
        sp = PreferenceManager.getDefaultSharedPreferences(ContextUtils.get());
    }

    public static SPUtils getInstance() {
        // Builds a new wrapper on every call; Android caches the SharedPreferences behind it, so
        // all wrappers share the same data.
        return new SPUtils();
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * "" when the key is unset.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }
}
