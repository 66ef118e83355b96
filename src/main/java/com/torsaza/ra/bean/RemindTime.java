package com.torsaza.ra.bean;

/**
 * One remind time of the day, parsed from "HH:mm", so "08:30" gives hour 8 and minute 30.
 */
public class RemindTime {
    private int hour;
    private int minute;

    public RemindTime(String time) {
        String[] parts = time.trim().split(":");
        this.hour = Integer.parseInt(parts[0].trim());
        this.minute = Integer.parseInt(parts[1].trim());
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
