/* Stand-in for Umeng analytics, which no package registry serves: records and logs its settings, sends nothing. */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static boolean isInit;
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setProcessEvent(boolean processEvent) {
        log("setProcessEvent " + processEvent);
    }

    public static void preInit(Context context, String appKey, String channel) {
        log("preInit " + appKey + " " + channel);
    }

    /**
     * Ignores the push secret and only sets isInit, unlike Umeng's SDK.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        isInit = true;
        log("init deviceType " + deviceType);
    }

    public static void log(String message) {
        if (logEnabled) Log.i("UMConfigure", message);
    }
}
