package com.torsaza.ra.health.utils;

public class RRuleConstant {

    /**
     * Every day days.
     * @return FREQ=DAILY;INTERVAL=days
     */
    public static String getIntervalRRule(int days) {
        return "FREQ=DAILY;INTERVAL=" + days;
    }
}
