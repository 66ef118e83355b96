/*
 * A notification listener with no behavior of its own, since both callbacks only call the base
 * class. Deamon and JobLocService start it as a service.
 */
package com.torsaza.ra.health.deamon;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

public class LiveService extends NotificationListenerService {
  @Override public void onNotificationPosted(StatusBarNotification sbn) {
    super.onNotificationPosted(sbn);
  }

  @Override public void onNotificationRemoved(StatusBarNotification sbn) {
    super.onNotificationRemoved(sbn);
  }
}
