/*
 * Static helpers that read facts about the running app and process: the package's version code and
 * name, its label, manifest meta-data, a process name from /proc, and whether a given service is
 * running. The package lookups catch NameNotFoundException and fall back to 0, "" or null.
 */
package com.torsaza.ra.health.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class AppUtils {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The application's meta-data value for key, or null when there is none.
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data. Bundle.getString also
            // gives null for a missing key or a value that isn't a String.
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The name of process pid, read from /proc, or null when it can't be read.
     */
    public static String getProcessName(int pid) {
        // try-with-resources closes the file on every path, including the early null return.
        try (FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
            // Only one read of at most 256 bytes is made, so a longer command line is cut at that
            // length.
            byte[] buffer = new byte[256];
            int len = in.read(buffer);
            if (len <= 0) return null;
            String name = new String(buffer, 0, len, StandardCharsets.UTF_8);
            // cmdline separates arguments with NUL bytes, so the name is the text before the first
            // one; e.g. "app:push\0--flag\0" gives "app:push".
            int end = name.indexOf('\0');
            return (end >= 0 ? name.substring(0, end) : name).trim();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Whether the service of that class name is running.
     */
    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many running services as the system will list, and a match
        // needs the exact full class name.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) return true;
        }
        return false;
    }
}
