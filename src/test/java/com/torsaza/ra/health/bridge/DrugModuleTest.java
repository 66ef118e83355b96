/*
 * Drives DrugModule's bridge methods inside a freshly built DCUniMPActivity and checks three
 * things: their replies, the reminders they store and the events they leave in the calendar
 * provider. Each call goes through drug, which hands the method name and a JSON-array argument
 * string to Phone.call. The reply comes back as an Object array; its second slot, when present, is
 * a JSONObject carrying a msg or code field. The events helper reads the calendar back as
 * "title|rrule" strings in insertion order.
 */
package com.torsaza.ra.health.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torsaza.ra.Phone;
import com.torsaza.ra.bean.DrugRemindBean;
import com.torsaza.ra.dao.Db;
import com.torsaza.ra.health.R;
import com.torsaza.ra.health.view.UpdateDialog;
import com.umeng.analytics.MobclickAgent;

import io.dcloud.feature.sdk.DCUniMPActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DrugModuleTest {
    /**
     * Rebuilt before each test, so every module call runs against an activity that has been
     * created, started and resumed.
     */
    private DCUniMPActivity screen;

    @Before
    public void setUp() throws Exception {
        Phone.start();
        screen = Robolectric.buildActivity(DCUniMPActivity.class).setup().get();
    }

    /**
     * The arguments are one string in JSON-array form, e.g. "[{drugName:''}]" for a single object
     * argument. The result array is returned just as Phone.call gives it.
     */
    private Object[] drug(String method, String args) throws Exception {
        return Phone.call(screen, "DrugModule", method, args);
    }

    /**
     * Only for replies whose second element is a JSONObject; a reply of any other shape would fail
     * the cast.
     */
    private static String msg(Object[] answer) {
        return ((JSONObject) answer[1]).getString("msg");
    }

    /** The titles and rules of the calendar's events, "title|rrule". */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        // Sorting by _id keeps the events in the order they were inserted, so index 0 is the first
        // event the module wrote.
        try (Cursor c = screen.getContentResolver().query(Uri.parse("content://com.android.calendar/events"),
                null, null, null, "_id")) {
            while (c.moveToNext()) {
                // Joins title, a bar and the rrule, so a missing rule shows as the text null after
                // the bar.
                events.add(c.getString(c.getColumnIndex("title")) + "|" + c.getString(c.getColumnIndex("rrule")));
            }
        }
        return events;
    }

    @Test
    public void addListEditAndDeleteAReminder() throws Exception {
        // An empty drug name is turned away with a message, and, as the count of two below shows,
        // it adds no event.
        assertEquals("请输入药品名称", msg(drug("addRemindAsyncFunc", "[{drugName:''}]")));
        // Two remind times give two calendar events. weekDays 1 and 7 become BYDAY=MO,SU in the
        // rule, and the title joins the name with dosage and unit, 2 and 片 giving 2片.
        assertEquals("操作成功！", msg(drug("addRemindAsyncFunc",
                "[{drugId:1,drugName:'MTX',brand:'B',dosage:2,unit:'片',remindTime:'08:00,20:00',weekDays:'1,7'}]")));
        assertEquals(2, events().size());
        assertEquals("服药提醒 MTX 2片 |FREQ=WEEKLY;INTERVAL=1;BYDAY=MO,SU", events().get(0));

        // The list reply carries the stored reminders under reminds, in the second slot of the
        // answer.
        JSONObject list = (JSONObject) drug("listAllRemindAsyncFunc", "[]")[1];
        assertEquals("MTX", list.getJSONArray("reminds").getJSONObject(0).getString("drugName"));

        // An edit with one time and no weekDays replaces both events with a single daily one and
        // raises the title's dosage to 3.
        assertEquals("修改成功！", msg(drug("editRemindAsyncFunc",
                "[{drugId:1,drugName:'MTX',brand:'B',dosage:3,unit:'片',remindTime:'09:00'}]")));
        assertEquals("09:00", Phone.io(() -> Db.$().remindDao().byDrugName("MTX")).getRemindTime());
        assertEquals("[服药提醒 MTX 3片 |FREQ=DAILY;INTERVAL=1]", events().toString());
        // FA now exists, so renaming drug 1 to FA is refused with a message naming FA. The delete
        // below still finds MTX, which shows the rename did not go through.
        drug("addRemindAsyncFunc", "[{drugId:2,drugName:'FA',dosage:1,unit:'片',remindTime:'07:00'}]");
        assertEquals("已添加FA", msg(drug("editRemindAsyncFunc", "[{drugId:1,drugName:'FA',remindTime:'09:00'}]")));

        // Deleting MTX drops its record and its event but leaves FA's daily event in place.
        drug("deleteDrugRemind", "[{drugId:1,drugName:'MTX',brand:'B'}]");
        assertNull(Phone.io(() -> Db.$().remindDao().byDrugName("MTX")));
        assertEquals("[服药提醒 FA 1片 |FREQ=DAILY;INTERVAL=1]", events().toString());
    }

    @Test
    public void refreshAndTheCalendarSwitch() throws Exception {
        // Refresh takes a single argument, the whole list, hence the doubled brackets; it stores
        // both reminders.
        assertEquals("操作成功", msg(drug("refreshRemindsAsyncFunc",
                "[[{drugId:1,drugName:'A',remindTime:'08:00'},{drugId:2,drugName:'B',remindTime:'09:00',monthDays:'1,15'}]]")));
        assertEquals(2, (int) Phone.io(() -> Db.$().remindDao().all().size()));
        // B has no dosage or unit, so its title reads 0null. Its monthDays 1,15 give a monthly
        // rule with BYMONTHDAY=1,15.
        assertEquals("服药提醒 B 0null |FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=1,15", events().get(1));

        // Turning platform_calendar off clears the events already written, and the flag reads back
        // as the string false from the first slot.
        drug("saveStr", "[{key:'platform_calendar',data:'false'}]");
        assertTrue(events().isEmpty());
        assertEquals("false", drug("getStr", "[{key:'platform_calendar'}]")[0]);
        // While the flag is off, a new reminder is stored but written to no calendar event.
        drug("addRemindAsyncFunc", "[{drugId:3,drugName:'C',remindTime:'10:00'}]");
        assertTrue(events().isEmpty());
        // Switching the flag back on writes events for all three stored reminders, A, B and C.
        drug("saveStr", "[{key:'platform_calendar',data:'true'}]");
        assertEquals(3, events().size());
    }

    @Test
    public void storeVersionAndCommonReminder() throws Exception {
        // saveJson replies with code 0, and getJson hands the object back serialized as a string
        // under data.
        assertEquals("0", ((JSONObject) drug("saveJson", "[{key:'k',data:{a:1}}]")[1]).getString("code"));
        assertEquals("{\"a\":1}", ((JSONObject) drug("getJson", "[{key:'k'}]")[1]).getString("data"));
        // A key that was never saved reads as null, not as an empty string.
        assertNull(drug("getStr", "[{key:'none'}]")[0]);
        assertEquals(103, drug("getVersionCode", "[]")[0]);
        assertEquals("1.0.3", drug("getVersionName", "[]")[0]);

        // Two updates of the same type leave a single event whose interval is the later frequency,
        // 2. The remind time does not enter the rule.
        drug("updateCommonRemind", "[{type:'breath',remindTime:'0830',frequency:3}]");
        drug("updateCommonRemind", "[{type:'breath',remindTime:'0900',frequency:2}]");
        assertEquals("[呼吸锻炼提醒|FREQ=DAILY;INTERVAL=2]", events().toString());
    }

    @Test
    public void updateVersionShowsItsDialogAndDownloads() throws Exception {
        Phone.serialIo();
        // The canned APK body is ten bytes, so the length check below confirms the file was
        // written in full.
        Phone.answer("/app/ra.apk", "0123456789");
        // The first argument is the download URL and the second is the text shown in the dialog.
        drug("updateVersion", "['http://download.example/app/ra.apk','修复问题']");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog);
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // Tapping update starts the download. The install intent appears only after the file is
        // saved, which is why the test waits for it.
        dialog.findViewById(R.id.tv_update).performClick();
        Phone.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file's name is not fixed, so the cache dir is filtered by the .apk suffix.
        File[] apks = screen.getCacheDir().listFiles((dir, name) -> name.endsWith(".apk"));
        assertEquals(10, apks[0].length());

        // No answer is registered for gone.apk, so this download fails.
        drug("updateVersion", "['http://download.example/app/gone.apk','修复问题']");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_update).performClick();
        // The test uses this empty Phone.io call to wait for the failed download before it reads
        // the request log.
        Phone.io(() -> { });
        assertTrue(Phone.requests.stream().anyMatch(r -> r.startsWith("GET /app/gone.apk")));
        // The failed download is still requested but puts nothing into Phone.errors.
        assertEquals("[]", Phone.errors.toString());
    }

    @Test
    public void shareAndAnalytics() throws Exception {
        // Each share sends one request to WeChat, seen as a sendReq line under a MicroMsg.SDK tag,
        // so the two shares make exactly two such lines.
        drug("shareApp", "[]");
        drug("shareBreath", "['bg','9.9','http://img.example/a.png',true]");
        long toWeChat = ShadowLog.getLogs().stream()
                .filter(l -> l.tag.startsWith("MicroMsg.SDK") && l.msg.startsWith("sendReq")).count();
        // The whole log is the failure message, so a mismatch shows what was actually sent.
        assertEquals(ShadowLog.getLogs().toString(), 2, toWeChat);
        // The event name is passed through to MobclickAgent unchanged.
        drug("reportUmengEvent", "['breath']");
        assertTrue(MobclickAgent.events.contains("breath"));
    }
}
