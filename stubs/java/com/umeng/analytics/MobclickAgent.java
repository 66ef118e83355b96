/* Stand-in for Umeng analytics, which no package registry serves: records and logs each event, sends nothing. */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {
    public static final List<String> events = new CopyOnWriteArrayList<>();

    public static void onEvent(Context context, String eventId, String label) {
        events.add(eventId);
        UMConfigure.log("onEvent " + eventId + " " + label);
    }
}
