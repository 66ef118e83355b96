/*
 * Starts the app's background components and asks the user to exempt the app from background and
 * battery limits. startDeamon schedules a delayed job, starts the notification listener and alarm
 * services, then registers broadcasts. reqWhiteListAllow asks for the battery-optimization
 * exemption through AppRouter. allowBackRun shows a one-time consent dialog and stores the answer
 * under SPKeys.Allow_Back_Run.
 */
package com.torsaza.ra.health.deamon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.torsaza.ra.health.constant.SPKeys;
import com.torsaza.ra.health.service.AlarmService;
import com.torsaza.ra.health.utils.AppRouter;
import com.torsaza.ra.health.utils.SPUtils;
import com.torsaza.ra.health.utils.SystemUtils;

public class Deamon {
  public static void startDeamon(Context ctx) {
    try {
      Scheduler.startLoc(ctx);
      ctx.startService(new Intent(ctx,LiveService.class));
      ctx.startService(new Intent(ctx, AlarmService.class));
      KeepLiveManager.registerBroadCast(ctx);
    } catch (Exception e) {
      e.printStackTrace();

    }
  }

  public static void reqWhiteListAllow() {
    // The battery-optimization exemption exists only from API 23 (M), so older devices return
    // without asking.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return;
    }
    if (AppRouter.ins().isIgnoringBatteryOptimizations()) {
      return;
    }
    AppRouter.ins().requestIgnoreBatteryOptimizations();
  }

  public interface Event {
    void allow();
    void refuse();
  }

  public static void allowBackRun(Context ctx, Event event) {
    // The dialog is gated on whether the key exists, not on its value, so a stored refusal also
    // stops it from appearing again.
    if (SPUtils.getInstance().contains(SPKeys.Allow_Back_Run)) {
      return;
    }
    AlertDialog dialog = new AlertDialog.Builder(ctx)
        .setTitle("温馨提示")
        .setMessage("为了确保服药提醒等功能正常使用，需要您允许本应用后台运行，勾选自启动即可")
        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialogInterface, int i) {
            event.refuse();
            SPUtils.getInstance().put(SPKeys.Allow_Back_Run, false);
          }
        })
        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialogInterface, int i) {
            event.allow();
            // The settings screen is opened so the user can tick auto-start there; the dialog only
            // records consent.
            SystemUtils.instance(ctx).toAppSetting();
            SPUtils.getInstance().put(SPKeys.Allow_Back_Run, true);
          }
        }).create();
    // Dialog buttons exist only after show(), so their colors are set afterwards.
    dialog.show();
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.DKGRAY);
  }
}
