/*
 * Calendar helpers in the device's default time zone. One tests whether now lies within a
 * tolerance of a clock time today; the other gives local midnight for an instant.
 */
package com.torsaza.ra.health.utils;

import java.util.Calendar;

public class DateUtils {

    /**
     * Whether now is within minutes of today's hour:minute, before or after it.
     */
    public static boolean isNear(int hour, int minute, int minutes) {
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The target always stays on today's date. At 08:10:00.000, isNear(8, 0, 10) is true,
        // since 600000 ms ≤ 600000, while isNear(8, 0, 9) is false.
        return Math.abs(now - calendar.getTimeInMillis()) <= minutes * 60 * 1000L;
    }

    public static long getTodayStartTime() {
        return getDateStartTime(System.currentTimeMillis());
    }

    /**
     * Local midnight of the day that millis falls on.
     */
    public static long getDateStartTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Zeroing the time fields keeps the date of millis, so every instant of a day maps to that
        // day's first millisecond.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
