/*
 * Manages medication reminders in the Android system calendar through the calendar content
 * provider. Adding a reminder first finds or creates a calendar, then looks in that time window
 * for an event with the same title, description, calendar and start. If none exists it inserts a
 * recurring event and attaches a zero-minute alert to it, and it reports the outcome through the
 * listener. The three delete methods each scan every event row and delete each one that matches
 * their own rule, calling onSuccess once per deleted row. The remaining static helpers build RRULE
 * strings and epoch millis for callers to pass into addCalendarEventRemind.
 */
package com.torsaza.ra.health.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * android 日历Util
 *
 * */
public class CalendarUtils {

    /**
     * The same account name and type are written both as row values and as sync-adapter query
     * parameters in addCalendarAccount, so change them together.
     */
    private static String CALENDARS_NAME = "AR";
    private static String CALENDARS_ACCOUNT_NAME = "reminder@calendar.example";
    private static String CALENDARS_ACCOUNT_TYPE = "com.android.exchange";
    private static String CALENDARS_DISPLAY_NAME = "服药";


    // 不同版本URI可能不同， 宜手动修改对应URI；
    private static String calanderURL = "";
    private static String calanderEventURL = "";
    private static String calanderRemiderURL = "";

    static {
        // Devices below API 8 use the older "calendar" authority. Every query, insert and delete
        // in this class parses one of these three strings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            calanderURL = "content://com.android.calendar/calendars";
            calanderEventURL = "content://com.android.calendar/events";
            calanderRemiderURL = "content://com.android.calendar/reminders";
        } else {
            calanderURL = "content://calendar/calendars";
            calanderEventURL = "content://calendar/events";
            calanderRemiderURL = "content://calendar/reminders";
        }
    }

    /**
     * 检查是否存在日历账户，不存在则添加
     * @param context
     * @return accountId
     */
    private static int checkAndAddCalendarAccounts(Context context) {

        // Any existing calendar counts, not only the one this class creates, because
        // checkCalendarAccounts queries with no selection. After a successful insert the id is
        // read back by querying again rather than taken from addId, so the returned id is
        // whichever calendar sorts last.
        int oldId = checkCalendarAccounts(context);
        if (oldId >= 0) {
            // 存在
            return oldId;
        } else {
            // 新增
            long addId = addCalendarAccount(context);
            if (addId >= 0) {
                return checkCalendarAccounts(context);
            } else {
                return -1;
            }
        }

    }

    /**
     * 检查是否存在日历账户，存在获取 ID
     * @param context
     * @return accountId
     */
    private static int checkCalendarAccounts(Context context) {
        // With no selection every visible calendar is returned, ordered by access level ascending,
        // so the last row is one with the highest level; a calendar created by addCalendarAccount
        // has CAL_ACCESS_OWNER.
        Cursor cursor = context.getContentResolver().query(Uri.parse(calanderURL), null,
                null, null, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " ASC ");
        if (null == cursor) { // 查询返回空值
            if (cursor != null){
                cursor.close();
            }

            return -1;
        }
        try {
            int count = cursor.getCount();
            if (count > 0) { // 存在现有账户，取最后一个账户的id返回
                cursor.moveToLast();
                return cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }


    /**
     * 添加日历账户（以同步适配器身份插入），返回新账户id
     * @param context
     * @return accountId
     */
    private static long addCalendarAccount(Context context) {
        // Builds a visible, synced, owner-level calendar in the device's default time zone. The
        // provider only accepts inserts into the calendars table from a sync adapter, hence the
        // query parameters added below.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(calanderURL);
        Uri.Builder builder = calendarUri.buildUpon();
        // Without CALLER_IS_SYNCADAPTER and the matching account name and type, the provider
        // rejects the calendar insert.
        builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        Uri result = context.getContentResolver().insert(builder.build(), value);
        // parseId reads the new row id from the last path segment of the returned URI; a null URI
        // means the insert failed.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * 向日历表中插入日程, 可自定义提醒规则
     * @param context
     * @param rRule 提醒规则
     * @param title 提醒标题
     * @param desc 提醒内容
     * @param dtStart 开始时间（毫秒）
     * @param dtEnd 结束时间（毫秒）
     * @return event uri(返回的日程URI)
     */
    private static Uri insertCalendarEvent(Context context, long accountId, String rRule, String title, String desc, long dtStart, long dtEnd) {

        // HAS_ALARM marks the event as carrying reminders; the reminder row itself is added
        // separately in addCalendarEventRemind. EVENT_TIMEZONE is required by the provider for
        // event inserts.
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Events.TITLE, title);
        value.put(CalendarContract.Events.DESCRIPTION, desc);
        value.put(CalendarContract.Events.CALENDAR_ID, accountId);
        value.put(CalendarContract.Events.DTSTART, dtStart); // 提醒开始时间
        value.put(CalendarContract.Events.DTEND, dtEnd); // 提醒结束时间
        value.put(CalendarContract.Events.HAS_ALARM, 1);
        value.put(CalendarContract.Events.RRULE, rRule);
        value.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());


        // Returns null when the provider rejects the insert, which the caller reports as
        // _EVENT_ERROR.
        return context.getContentResolver().insert(Uri.parse(calanderEventURL), value);
    }

    /**
     *  查询日历中的日程是否存在
     *
     * @param context
     * @return event id
     *
     */
    private static String queryCalendarEvent(Context context, long accountId, String title, String desc, long dtStart, long dtEnd){

        // Appending begin and end millis to the Instances URI returns one row per occurrence
        // overlapping that window, with the owning event's columns joined in. A match still
        // requires the event's own DTSTART to equal dtStart, so a daily event started at 08:00
        // matches a later call with that same start, while a different start time does not.
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, dtStart);
        ContentUris.appendId(builder, dtEnd);
        try (Cursor cursor = context.getContentResolver().query(builder.build(), null, null, null, null)) {
            if (cursor.moveToFirst()){

                do {
                    String curTitle = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                    String curDesc = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                    long curAccountId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.CALENDAR_ID));
                    long curDtStart = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));

                    // TextUtils.equals treats two nulls as equal, so a null title or description
                    // matches an event stored with none.
                    if (TextUtils.equals(title, curTitle) && TextUtils.equals(desc, curDesc)
                            && accountId == curAccountId && curDtStart == dtStart){
                        // 找到匹配的日程，返回ID
                        return cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.EVENT_ID));
                    }
                }while (cursor.moveToNext());

            }
        }

        // An empty string means no match; addCalendarEventRemind tests for it with
        // TextUtils.isEmpty.
        return "";
    }

    /**
     * 添加日历事件，自定义规则
     * @param context
     * @param rRule 提醒规则
     * @param title 提醒标题
     * @param desc 提醒内容
     * @param dtStart 开始时间（毫秒）
     * @param dtEnd 结束时间（毫秒）
     * @param listener
     */
    public static void addCalendarEventRemind(Context context, String rRule, String title, String desc, long dtStart, long dtEnd, int reminder, onCalendarRemindListener listener){

        // 1. 先检测是否存在用户日历
        long accountId = checkAndAddCalendarAccounts(context);
        // A negative id means no calendar could be found or created, reported as _CALENDAR_ERROR
        // before anything is written.
        if (accountId < 0){
            if (listener != null){
                listener.onFailed(onCalendarRemindListener.Status._CALENDAR_ERROR);
            }
            return;
        }

        // 2. 查询Event事件是否存在
        String eventId = queryCalendarEvent(context, accountId, title, desc, dtStart, dtEnd);

        // 3. 若事件已存在，它的提醒已随事件插入，不再重复插入
        if (TextUtils.isEmpty(eventId)){
            // Only a newly inserted event gets a reminder row. When a matching event already
            // exists the method reports success without touching its reminders, so calling it
            // twice with the same arguments adds no duplicate.
            Uri uri = insertCalendarEvent(context, accountId, rRule, title, desc, dtStart, dtEnd);
            if (uri == null){
                if (listener != null){
                    listener.onFailed(onCalendarRemindListener.Status._EVENT_ERROR);
                }
                return;
            }
            // The reminder row references the event by this id.
            eventId = ContentUris.parseId(uri) + "";
        } else {
            if (listener != null){
                listener.onSuccess();
            }
            return;
        }


        // 4. 插入提醒(系统日历插入提醒不友好，只能在事件开始发起提醒，这里设置为提前0分钟)
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // Zero minutes makes the alert fire at the event's start time; METHOD_ALERT asks for an
        // on-screen alert.
        values.put(CalendarContract.Reminders.MINUTES, 0);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

        // If this insert fails, the event inserted above stays in the calendar and the listener
        // gets _REMIND_ERROR.
        Uri alarmUri = context.getContentResolver().insert(Uri.parse(calanderRemiderURL), values);
        if (alarmUri == null){ // 添加闹钟提醒失败直接返回，不再执行逻辑
            if (listener != null){
                listener.onFailed(onCalendarRemindListener.Status._REMIND_ERROR);
            }
            return;
        }
        if (listener != null){
            listener.onSuccess();
        }
    }


    /** 删除日历事件
     * @param context
     * @param title 提醒标题
     * @param desc 提醒内容
     * @param dtStart 开始时间（毫秒）
     * @param listener */
    public static void deleteCalendarEventRemind(Context context,String title, String desc, long dtStart, onCalendarRemindListener listener){

        //1. 查询事件
        Cursor cursor = context.getContentResolver().query(Uri.parse(calanderEventURL), null,
                null, null, null);
        // A null cursor returns without calling the listener, so callers get no callback in that
        // case.
        if (null == cursor) {

             if (cursor!= null){
                 cursor.close();
             }
            return;
        }
        try {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                // Every event in every calendar is scanned. A match needs a non-empty title and
                // description that equal the stored ones exactly, plus an identical DTSTART.
                // Scanning goes on after a match, so each matching event is deleted and each one
                // calls onSuccess; with no match the listener is never called.
                while (!cursor.isAfterLast()) {

                    // 2循环查询直到找到匹配事件之后删除它
                    String curTitle = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                    String curDesc = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                    long curDtStart = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));

                    if (!TextUtils.isEmpty(title) && title.equals(curTitle)){
                        if (!TextUtils.isEmpty(desc) && desc.equals(curDesc)){
                            if (curDtStart == dtStart){
                                // 找到匹配的事件了
                                int id =cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                                // Deleting by _ID through the events URI removes that whole event,
                                // including all of its recurrences.
                                Uri deleteUri = ContentUris.withAppendedId(Uri.parse(calanderEventURL), id);
                                int rows = context.getContentResolver().delete(deleteUri,null,null);
                                if (rows == -1) {
                                    //事件删除失败
                                    if (listener != null){
                                        // Deletion failures are reported with the same
                                        // _REMIND_ERROR status used for reminder inserts, and
                                        // scanning stops there.
                                        listener.onFailed(onCalendarRemindListener.Status._REMIND_ERROR);
                                    }
                                    return;
                                }
                                if (listener != null){
                                    listener.onSuccess();
                                }
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Deletes every event whose title contains title as a substring, whatever its description,
     * start or calendar. For example, title "Drug" matches both "Drug A" and "Take Drug". An empty
     * or null title matches nothing.
     */
    public static void deleteCalendarForAll(Context context, String title, onCalendarRemindListener listener) {
        //1. 查询事件
        Cursor cursor = context.getContentResolver().query(Uri.parse(calanderEventURL), null,
                null, null, null);
        if (null == cursor) {

            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        try {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    // 2循环查询直到找到匹配事件之后删除它
                    String curTitle = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                    String curDesc = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                    long curDtStart = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));

                    if (!TextUtils.isEmpty(title) && curTitle != null && curTitle.contains(title)) {
                        // 找到匹配的事件了
                        int id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(calanderEventURL), id);
                        int rows = context.getContentResolver().delete(deleteUri, null, null);
                        // As in the other delete methods, a failure stops the scan and the rows
                        // already deleted stay deleted.
                        if (rows == -1) {
                            //事件删除失败
                            if (listener != null) {
                                listener.onFailed(onCalendarRemindListener.Status._REMIND_ERROR);
                            }
                            return;
                        }
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Deletes the events whose title starts with title and whose description names drugName.
     */
    public static void deleteCalendarByDrugName(Context context, String title, String drugName, onCalendarRemindListener listener) {
        //1. 查询事件
        Cursor cursor = context.getContentResolver().query(Uri.parse(calanderEventURL), null,
                null, null, null);
        if (null == cursor) {

            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        try {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    // 2循环查询直到找到匹配事件之后删除它
                    String curTitle = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                    String curDesc = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));

                    // Both checks must pass. For example, title "Remind" and drugName "X" match an
                    // event titled "Remind 08:00" whose description includes "X", but not one
                    // titled "My Remind". An empty title or drugName matches nothing.
                    if (!TextUtils.isEmpty(title) && curTitle != null && curTitle.startsWith(title)) {
                        if (!TextUtils.isEmpty(drugName) && curDesc != null && curDesc.contains(drugName)) {
                            // 找到匹配的事件了
                            int id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                            Uri deleteUri = ContentUris.withAppendedId(Uri.parse(calanderEventURL), id);
                            int rows = context.getContentResolver().delete(deleteUri, null, null);
                            if (rows == -1) {
                                //事件删除失败
                                if (listener != null) {
                                    listener.onFailed(onCalendarRemindListener.Status._REMIND_ERROR);
                                }
                                return;
                            }
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 用于实例化提醒时间
     * @param targetYear
     * @param targetMonth
     * @param targetDay
     * @param targetHour
     * @param targetMinute
     */
    public static long remindTimeCalculator(int targetYear,int targetMonth,int targetDay, int targetHour,int targetMinute){

        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so targetMonth 3 becomes Calendar.MARCH (2). The default
        // lenient Calendar rolls values over, so month 13 becomes January of the next year. Time
        // is local to the default time zone.
        calendar.set(targetYear,targetMonth-1,targetDay,targetHour,targetMinute,0);
        // Zeroing seconds and milliseconds makes equal inputs give identical millis. This matters
        // because queryCalendarEvent and deleteCalendarEventRemind compare DTSTART by exact
        // equality.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 返回每隔(day)天提醒的参数
     * @param day 间隔日期（days）
     * @return
     */
    public static String getIntervalRRule(int day){

        return RRuleConstant.getIntervalRRule(day);
    }

    /**
     * 每周某索引提醒参数
     * @param rules  默认周一---周日 为   1---7
     * @return FREQ=WEEKLY;INTERVAL=1;BYDAY=MO/TU/WE/TH/FR/SA/SU
     */
    public static String getWeekRRule(List<Integer> rules){
        List<String> dayItems = new ArrayList<>();
        dayItems.add("MO");
        dayItems.add("TU");
        dayItems.add("WE");
        dayItems.add("TH");
        dayItems.add("FR");
        dayItems.add("SA");
        dayItems.add("SU");
        StringBuilder stringBuilder = new StringBuilder("FREQ=WEEKLY;INTERVAL=1;BYDAY=");
        for (int i = 0; i<rules.size();i++){
            // Each value v maps to dayItems[v-1]: [1,3,5] gives
            // "FREQ=WEEKLY;INTERVAL=1;BYDAY=MO,WE,FR". A value outside 1..7 throws
            // IndexOutOfBoundsException, and an empty list leaves BYDAY with no days.
            stringBuilder.append(dayItems.get(rules.get(i)-1));
            if (i != rules.size()-1){
                stringBuilder.append(",");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 每月某日提醒
     * @param rules  如15日----1，5，15
     * @return FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=15
     */
    public static String getMonthRRule(List<Integer> rules) {

        StringBuilder stringBuilder = new StringBuilder("FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=");
        for (int i = 0; i<rules.size();i++){
            // Values are appended unchecked, so [1,15] gives "BYMONTHDAY=1,15"; range validity is
            // left to the calendar provider.
            stringBuilder.append(rules.get(i).toString());
            if (i != rules.size()-1){
                stringBuilder.append(",");
            }
        }

        return stringBuilder.toString();
    }

    /**
     * 每日提醒
     * @return
     */
    public static String getDayRRule(){
        return "FREQ=DAILY;INTERVAL=1" ;
    }


    /**
     * The calendar methods above report their results through this listener. _CALENDAR_ERROR means
     * no calendar was found or created, _EVENT_ERROR means the event insert failed, and
     * _REMIND_ERROR covers both a failed reminder insert and a failed delete.
     */
    public interface onCalendarRemindListener {

        void onSuccess();

        void onFailed(Status status);

        public enum  Status {
            _CALENDAR_ERROR,
            _EVENT_ERROR,
            _REMIND_ERROR
        }

    }


}
