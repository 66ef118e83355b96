/*
 * Holds the Context passed to instance and uses it to open this app's details page in the system
 * settings.
 */
package com.torsaza.ra.health.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SystemUtils {
    private final Context context;

    private SystemUtils(Context context) {
        this.context = context;
    }

    public static SystemUtils instance(Context context) {
        return new SystemUtils(context);
    }

    /**
     * Opens this app's page in the system settings.
     */
    public void toAppSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        // Required whenever the given context is not an activity; without a task to start in, the
        // launch fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
