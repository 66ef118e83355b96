/*
 * A process-wide singleton holding the Application, which both methods read, so init must run
 * before either is called. One method asks PowerManager whether the app is exempt from battery
 * optimisation. The other starts the system request for that exemption.
 */
package com.torsaza.ra.health.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Opens system screens on behalf of the app.
 */
public class AppRouter {
    private static final AppRouter instance = new AppRouter();
    /**
     * Null until init; calling either method before then dereferences null.
     */
    private Application app;

    public static AppRouter ins() {
        return instance;
    }

    public void init(Application app) {
        this.app = app;
    }

    public boolean isIgnoringBatteryOptimizations() {
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(app.getPackageName());
    }

    /**
     * Opens the system request to exempt this app from battery optimisation.
     */
    public void requestIgnoreBatteryOptimizations() {
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + app.getPackageName()));
        // The Application context has no activity task, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
