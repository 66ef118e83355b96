/*
 * An activity shrunk to a 1x1 pixel window at the screen's top-left corner, opened and closed
 * through static methods. The current instance is kept in a static field. onCreate sets it and
 * onDestroy clears it, so close() needs no reference to the activity and does nothing when none is
 * open.
 */
package com.torsaza.ra.health.deamon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class SinglePixAty extends AppCompatActivity {
  private static final String TAG = "SinglePixAty";
  private static SinglePixAty singlePixAty;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    singlePixAty = this;
    Log.e(TAG, "onCreate: ");
    floatToWindow();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    Log.e(TAG, "onDestroy: ");
    singlePixAty = null;
  }

  /**
   * 像素级保活
   */
  private void floatToWindow() {
    Window window = getWindow();
    // LEFT|TOP gravity makes x and y offsets from the top-left corner, so (0,0) pins the window
    // there.
    window.setGravity(Gravity.LEFT | Gravity.TOP);
    WindowManager.LayoutParams params = window.getAttributes();
    // 以屏幕左上角为原点，设置x、y初始值
    params.x = 0;
    params.y = 0;
    // 设置悬浮窗口长宽数据
    params.height = 1;
    params.width = 1;
    window.setAttributes(params);
  }

  public static void open(Context context) {
    Intent intent = new Intent(context, SinglePixAty.class);
    // NEW_TASK is required when the activity is started from a non-activity context such as a
    // service or receiver.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  public static void close() {
    if (singlePixAty != null) singlePixAty.finish();
  }
}
