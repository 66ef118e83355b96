package com.torsaza.ra.health.deamon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Opens the one-pixel activity while the screen is off and closes it when the screen comes on.
 */
public class KeepLiveManager {
  /** The application the receiver is registered with, so each application registers it once. */
  private static Context registeredWith;

  public static void registerBroadCast(Context ctx) {
    Context app = ctx.getApplicationContext();
    if (registeredWith == app) return;
    registeredWith = app;
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
          SinglePixAty.open(context);
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
          SinglePixAty.close();
        }
      }
    };
    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_SCREEN_ON);
    app.registerReceiver(screenReceiver, filter);
  }
}
