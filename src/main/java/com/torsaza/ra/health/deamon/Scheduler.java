/*
 * Schedules JobLocService once, on API 24 (N) and above, to run no earlier than two minutes after
 * scheduling. The fixed job id 1808 means a later call replaces any pending job with the same id.
 */
package com.torsaza.ra.health.deamon;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

public class Scheduler {
  /**
   * 7.0拉起js
   *
   * @param context 上下文
   */
  public static void startLoc(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    JobInfo.Builder jobBuilder =
        new JobInfo.Builder(1808, new ComponentName(context.getPackageName(), JobLocService.class.getName()));
    /*
     * 延迟时间 ，这里设置的是 2分钟
     * 从调用schedule算起
     * */
    jobBuilder.setMinimumLatency(2 * 60 * 1000);
    jobScheduler.schedule(jobBuilder.build());
  }
}
