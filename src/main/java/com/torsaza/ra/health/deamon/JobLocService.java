/*
 * Runs when the job scheduled by Scheduler fires and starts LiveService as a plain service.
 * onStartJob returns false, which tells the scheduler the work is already finished and nothing is
 * left running.
 */
package com.torsaza.ra.health.deamon;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import com.torsaza.ra.health.utils.AppUtils;

/**
 * 7.0定时拉起js
 */
public class JobLocService extends JobService {
  private static final String TAG = "JobLocService";

  @Override public boolean onStartJob(JobParameters jobParameters) {
    Log.v(TAG, "onStartJob: ");
    if (AppUtils.isServiceExisted(this, LiveService.class.getName())) {
      Log.v(TAG, "Job Start LocationService: ");
      startService(new Intent(this, LiveService.class));
    }
    startService(new Intent(this, LiveService.class));
    return false;
  }

  /**
   * Returning false asks the scheduler not to retry a job that was stopped.
   */
  @Override public boolean onStopJob(JobParameters jobParameters) {
    return false;
  }
}
