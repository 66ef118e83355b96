/*
 * Mirrors drug reminders and common life reminders into the system calendar through CalendarUtils,
 * using event titles to find events again for deletion. Drug events are titled with the "服药提醒"
 * prefix followed by drug name, dosage, unit and comment. That lets refreshReminds and
 * cleanAllDrugReminds remove them by prefix, and deleteDrugRemind by prefix plus name. Every write
 * path deletes before it adds, so each reminder keeps one set of events instead of piling up
 * copies.
 */
package com.torsaza.ra.health.bridge;

import com.torsaza.ra.bean.CommonRemind;
import com.torsaza.ra.bean.DrugRemindBean;
import com.torsaza.ra.bean.RemindTime;
import com.torsaza.ra.bean.RemindType;
import com.torsaza.ra.health.helper.App;
import com.torsaza.ra.health.utils.CalendarUtils;

import java.util.Calendar;
import java.util.List;

public class CalendarRemindHandler {
    private static final String Drug_Remind_Title = "服药提醒";

    /**
     * 根据全部 药品提醒，刷新到系统日历app
     *
     * @param allReminds 传入 所有的提醒
     */
    public static void refreshReminds(List<DrugRemindBean> allReminds) {
        // Clears every drug event first, so a null or empty list leaves the calendar with no drug
        // reminders at all.
        CalendarUtils.deleteCalendarForAll(App.ins(), Drug_Remind_Title, null);
        if (allReminds != null && !allReminds.isEmpty()) {
            for (DrugRemindBean remind : allReminds) {
                addDrugRemind(remind);
            }
        }
    }

    /**
     * 新增或者更新一个服药提醒到系统日历
     */
    public static void addOrUpdateDrugRemind(DrugRemindBean remind) {
        // Deleting first means a paused reminder, or one with no times, ends up with no events,
        // since addDrugRemind then returns without adding anything.
        deleteDrugRemind(remind);
        addDrugRemind(remind);
    }

    /**
     * 添加一个服药提醒到系统日历
     */
    private static void addDrugRemind(DrugRemindBean remind) {
        if (remind.isPause()) return;//不启用则 不添加

        // 设置重复规则
        String rRule = CalendarUtils.getDayRRule();
        // Daily is the default; a week-day rule wins over a month-day rule when both flags are
        // set.
        if (remind.isWeekDay()) {
            rRule = CalendarUtils.getWeekRRule(remind.getDaysOfWeek());
        } else if (remind.isMonthDay()) {
            rRule = CalendarUtils.getMonthRRule(remind.getDaysOfMonth());
        }

        String title = Drug_Remind_Title + " " + remind.getDrugName() + " " + remind.getDosage() + remind.getUnit() + " " + remind.getComment();
        String description = remind.getFullName() + " : " + remind.getDosage() + remind.getUnit() + "\n" + remind.getComment();
        if (remind.remindTimes() == null || remind.remindTimes().isEmpty()) {
            deleteDrugRemind(remind);
            return;
        }

        // 逐条添加
        for (RemindTime remindTime : remind.remindTimes()) {
            // Each event starts today at the reminder's hour and minute with seconds zeroed, and
            // the recurrence rule repeats it: 08:30 gives 08:30:00.000 to 08:32:00.000.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, remindTime.getHour());
            calendar.set(Calendar.MINUTE, remindTime.getMinute());
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // 添加日程提醒事项
            long millis = calendar.getTimeInMillis();
            CalendarUtils.addCalendarEventRemind(App.ins(), rRule, title, description, millis, millis + 2 * 60 * 1000, 0, null);
        }
    }

    /**
     * 删除一个服药提醒 从系统日历
     *
     * @param remind 传入提醒
     */
    public static void deleteDrugRemind(DrugRemindBean remind) {
        // addDrugRemind titles a drug's events "服药提醒 " + drugName + " " + dosage and comment.
        String title = Drug_Remind_Title + " " + remind.getDrugName() + " ";
        CalendarUtils.deleteCalendarByDrugName(App.ins(), title, remind.getDrugName(), null);
    }


    /**
     * 删除所有的服药提醒
     */
    public static void cleanAllDrugReminds() {
        CalendarUtils.deleteCalendarForAll(App.ins(), Drug_Remind_Title, null);
    }


    /**
     * 更新 生活提醒到 系统日历
     */
    public static void updateCommonRemind(CommonRemind remind) {
        String title = RemindType.byType(remind.getType()).getTitle();
        String rRule = CalendarUtils.getIntervalRRule(remind.getFrequency());
        RemindTime remindTime = new RemindTime(remind.getFormatTime());

        // Common reminders are found only by their type's title, so every earlier event of that
        // type is removed and exactly one recurring event is written back.
        CalendarUtils.deleteCalendarForAll(App.ins(), title, null);// 全部删除，然后再添加

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, remindTime.getHour());
        calendar.set(Calendar.MINUTE, remindTime.getMinute());
        // The start is 10 seconds past the minute and the event lasts 3 minutes: for 21:00 it runs
        // 21:00:10 to 21:03:10.
        calendar.set(Calendar.SECOND, 10);
        calendar.set(Calendar.MILLISECOND, 0);
        long millis = calendar.getTimeInMillis();
        CalendarUtils.addCalendarEventRemind(App.ins(), rRule, title, title + "的时间到了", millis, millis + 3 * 60 * 1000, 0, null);
    }
}
