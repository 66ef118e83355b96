/*
 * Lists the kinds of reminder, each with a type key and a Chinese display title. byType and
 * byTitle find the matching constant and fall back to unKnown.
 */
package com.torsaza.ra.bean;

public enum RemindType {
    medication("medication", "服药"),
    followUpVisit("followUpVisit", "复诊"),
    measure("measure", "测量"),
    sideeffect("sideeffect", "服药不良反应测试"),
    review("review", "复查"),
    das28("das28", "das28"),
    breath("breath", "呼吸锻炼提醒"),
    unKnown("unKnown", "未知");

    private String type;
    private String title;

    RemindType(String type, String title) {
        this.type = type;
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Matches case-sensitively against each constant's type key. An unmatched or null type returns
     * unKnown, because equals(null) is false.
     */
    public static RemindType byType(String type) {
        for (RemindType remindType : values()) {
            if (remindType.type.equals(type)) {
                return remindType;
            }
        }
        return unKnown;
    }

    /**
     * Matches on the display title in the same way. das28 can be found by either method, because
     * its title and its type key are the same string.
     */
    public static RemindType byTitle(String title) {
        for (RemindType remindType : values()) {
            if (remindType.title.equals(title)) {
                return remindType;
            }
        }
        return unKnown;
    }
}
