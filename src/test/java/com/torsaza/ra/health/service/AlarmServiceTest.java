/*
 * Exercises AlarmService and its reminder flow: the tick that picks a job, the drug notification
 * and its sound, confirm and ignore from CurrentDrugActivity, common reminders, the voice URL
 * fetch, and quiet failure when no reply comes. startService sets the private tick counter before
 * onCreate, and the outcomes show that its starting value picks the job. A value of 1 checks
 * stored drug reminders, 0 fetches the common list and 5 fetches the medication voice URL.
 * Broadcasts on AlarmReceiver actions drive notifications directly, and sounds are checked through
 * the AudioPlayer log.
 */
package com.torsaza.ra.health.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsaza.ra.Phone;
import com.torsaza.ra.bean.DrugRemindBean;
import com.torsaza.ra.bean.Pair;
import com.torsaza.ra.dao.Db;
import com.torsaza.ra.health.R;
import com.torsaza.ra.health.helper.CurrentDrugActivity;
import com.torsaza.ra.health.receiver.AlarmReceiver;
import com.torsaza.ra.health.utils.SPUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    /**
     * One day in milliseconds, used to backdate updateTime.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow holds notifications by id; in these tests 1512 is the drug notification and 1601
     * the common one.
     */
    private final NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        Phone.start();
        // Every media source reports a 300 ms duration with no preparation delay, so sounds can
        // play under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /**
     * Formats with the default time zone and locale, which matches the local clock time.
     */
    private static String hhmm(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    private static DrugRemindBean mtx() {
        DrugRemindBean remind = new DrugRemindBean();
        remind.setDrugId(7);
        remind.setDrugName("MTX");
        remind.setDosage(2);
        remind.setUnit("片");
        long now = System.currentTimeMillis();
        // One time is now and one is a minute later. A test started at 08:30:45 gets 08:30,08:31,
        // so the current minute is always among the times.
        remind.setRemindTime(hhmm(now, "HH:mm") + "," + hhmm(now + 60_000, "HH:mm"));
        return remind;
    }

    private static Field field(String name) throws Exception {
        Field field = AlarmService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Starts AlarmService with its tick counter at times, as the polling timer would have it. */
    private static AlarmService startService(int times) throws Exception {
        // get() builds the service without calling onCreate, so the counter is already in place
        // when onCreate runs.
        AlarmService service = Robolectric.buildService(AlarmService.class).get();
        field("times").setInt(service, times);
        service.onCreate();
        return service;
    }

    /**
     * Turns reflection errors into an unchecked exception so the method can be used inside a
     * waitFor lambda.
     */
    private static int ticks(AlarmService service) {
        try {
            return field("times").getInt(service);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a broadcast of that action went out addressed to this app alone. */
    private boolean sentInApp(String action) {
        return shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> action.equals(i.getAction()) && app.getPackageName().equals(i.getPackage()));
    }

    private boolean played(String what) {
        // Matches the line AudioPlayer logs, which is play followed by either raw and a resource
        // name or url and an address.
        return ShadowLog.getLogsForTag("AudioPlayer").stream().anyMatch(l -> l.msg.equals("play " + what));
    }

    @Test
    public void aDrugReminderDueNowIsShownSoundedAndAnswered() throws Exception {
        // A reminder due now is stored, and the log endpoint is answered, before the service
        // starts.
        Phone.io(() -> Db.$().remindDao().addRemind(mtx()));
        Phone.answer("/api/log/reminder/save", "{\"code\":\"0\",\"data\":\"ok\"}");
        // Counter 1 runs the drug check. It finds the reminder, posts notification 1512, sends the
        // in-app broadcast and plays zw_remind.
        startService(1);
        assertTrue(Phone.waitFor(() -> shadowOf(notices).getNotification(1512) != null));
        assertTrue(sentInApp(AlarmReceiver.Action_Alarm_Drug));
        assertTrue(Phone.waitFor(() -> played("raw zw_remind")));

        // The notification's tap intent opens CurrentDrugActivity, which shows the dose as the
        // name, a colon, then dosage and unit.
        Intent tap = shadowOf(shadowOf(notices).getNotification(1512).contentIntent).getSavedIntent();
        assertEquals(CurrentDrugActivity.class.getName(), tap.getComponent().getClassName());
        CurrentDrugActivity screen = Robolectric.buildActivity(CurrentDrugActivity.class, tap).setup().get();
        assertEquals("MTX:2片", ((TextView) screen.findViewById(R.id.remind_content)).getText().toString());
        // Confirm posts operateType 1 for MTX, cancels the notification and sets ignoreAt later
        // than now. The screen closes once the post is answered.
        screen.findViewById(R.id.remind_confirm).performClick();
        assertTrue(Phone.waitFor(screen::isFinishing));
        assertTrue(Phone.requests.toString(), Phone.requests.stream().anyMatch(
                r -> r.startsWith("POST /api/log/reminder/save") && r.contains("\"operateType\":1") && r.contains("MTX")));
        assertNull(shadowOf(notices).getNotification(1512));
        assertTrue(Phone.io(() -> Db.$().remindDao().byDrugName("MTX"))
                .getIgnoreAt() > System.currentTimeMillis());

        // Pressing ignore on a screen built from the same intent posts operateType 2.
        CurrentDrugActivity again = Robolectric.buildActivity(CurrentDrugActivity.class, tap).setup().get();
        again.findViewById(R.id.remind_ignore).performClick();
        assertTrue(Phone.waitFor(again::isFinishing));
        assertTrue(Phone.requests.stream().anyMatch(r -> r.contains("\"operateType\":2")));
    }

    /**
     * Sends the drug alarm broadcast directly, skipping the tick, with one MTX reminder whose
     * notify count is 1.
     */
    private void sendDrugRemind() {
        ArrayList<DrugRemindBean> reminds = new ArrayList<>();
        reminds.add(mtx());
        reminds.get(0).setNotifyTimes(1);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("reminds", reminds);
        app.sendBroadcast(new Intent(AlarmReceiver.Action_Alarm_Drug).putExtras(bundle));
        Phone.waitFor(() -> true);
    }

    @Test
    public void theSoundFollowsMedicationRemindType() throws Exception {
        // With type voice the stored medicationVoice URL is played; with default, the built-in
        // zw_remind sound is played.
        SPUtils.getInstance().put("medicationVoice", "http://audio.example/voice/medication.wav");
        Phone.io(() -> Db.$().pairDao().put(new Pair("medicationRemindType", "voice")));
        sendDrugRemind();
        assertTrue(Phone.waitFor(() -> played("url http://audio.example/voice/medication.wav")));
        Phone.io(() -> Db.$().pairDao().put(new Pair("medicationRemindType", "default")));
        sendDrugRemind();
        assertTrue(Phone.waitFor(() -> played("raw zw_remind")));
    }

    @Test
    public void theConfirmBroadcastCancelsTheDrugNotification() {
        sendDrugRemind();
        assertNotNull(shadowOf(notices).getNotification(1512));
        Bundle bundle = new Bundle();
        // The confirm broadcast cancels notification 1512 even though its reminds list is empty.
        bundle.putParcelableArrayList("reminds", new ArrayList<DrugRemindBean>());
        bundle.putString("execute", "confirm");
        app.sendBroadcast(new Intent(AlarmReceiver.Action_Confirm_Drug).putExtras(bundle));
        Phone.waitFor(() -> true);
        assertNull(shadowOf(notices).getNotification(1512));
    }

    @Test
    public void commonRemindersFromTheServerDueTodayBecomeANotification() throws Exception {
        long now = System.currentTimeMillis();
        // Common remind times are in HHmm form, with no colon.
        String time = hhmm(now, "HHmm");
        // Breath and measure are due this minute and were updated 6 days ago, with frequency 3 and
        // 4. Review is set 10 minutes ahead, and das28 is due now and was updated now.
        Phone.answer("/api/my/reminder/common/list", "{\"code\":\"0\",\"data\":["
                + "{\"type\":\"breath\",\"remindTime\":\"" + time + "\",\"frequency\":3,\"updateTime\":" + (now - 6 * DAY) + "},"
                + "{\"type\":\"measure\",\"remindTime\":\"" + time + "\",\"frequency\":4,\"updateTime\":" + (now - 6 * DAY) + "},"
                + "{\"type\":\"review\",\"remindTime\":\"" + hhmm(now + 10 * 60_000, "HHmm") + "\",\"frequency\":1,\"updateTime\":" + now + "},"
                + "{\"type\":\"das28\",\"remindTime\":\"" + time + "\",\"frequency\":1,\"updateTime\":" + now + "}]}");
        // Counter 0 fetches the common list and posts notification 1601.
        startService(0);
        assertTrue(Phone.waitFor(() -> shadowOf(notices).getNotification(1601) != null));
        assertTrue(sentInApp(AlarmReceiver.Action_Alarm_Common));
        Notification notice = shadowOf(notices).getNotification(1601);
        // The custom content view is inflated so its text can be read.
        TextView content = notice.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.remind_content);
        // Only breath and das28 make the text, each followed by two tabs; breath shows its title
        // and das28 its type as sent. Measure, at the same time with frequency 4 after 6 days, is
        // left out, and so is review.
        assertEquals("呼吸锻炼提醒\t\tdas28\t\t", content.getText().toString());
        // Common reminders play the raw audio sound, not zw_remind.
        assertTrue(played("raw audio"));
    }

    @Test
    public void theVoiceUrlIsFetchedAndStored() throws Exception {
        Phone.answer("/api/reminder/audio", "{\"code\":\"0\",\"data\":\"http://audio.example/voice/m.wav\"}");
        // Counter 5 asks for the medication voice and stores the returned URL in SPUtils.
        startService(5);
        assertTrue(Phone.waitFor(() -> !SPUtils.getInstance().getString("medicationVoice").isEmpty()));
        assertEquals("http://audio.example/voice/m.wav", SPUtils.getInstance().getString("medicationVoice"));
        assertTrue(Phone.requests.stream().anyMatch(r -> r.startsWith("GET /api/reminder/audio?type=medication")));
    }

    @Test
    public void failedRequestsChangeNothingAndTheTimerEndsWithTheService() throws Exception {
        Phone.serialIo();
        // No replies are registered, so every request fails, yet each start still advances its
        // counter once: 5 to 6 and 0 to 1.
        AlarmService voice = startService(5);
        AlarmService common = startService(0);
        assertTrue(Phone.waitFor(() -> ticks(voice) == 6 && ticks(common) == 1));
        // Waits for the failed requests before the request log is checked.
        Phone.io(() -> { });
        assertTrue(Phone.requests.stream().anyMatch(r -> r.startsWith("GET /api/reminder/audio")));
        assertTrue(Phone.requests.stream().anyMatch(r -> r.startsWith("GET /api/my/reminder/common/list")));

        // The screen is built without an intent, with its reminders stored under
        // notifyDrugRemindsJson.
        SPUtils.getInstance().put("notifyDrugRemindsJson", "[{\"drugName\":\"MTX\",\"dosage\":2,\"unit\":\"片\"}]");
        CurrentDrugActivity screen = Robolectric.buildActivity(CurrentDrugActivity.class).setup().get();
        // The save post gets no reply, so the screen stays open and no error is recorded.
        screen.findViewById(R.id.remind_confirm).performClick();
        Phone.io(() -> { });
        assertTrue(Phone.requests.stream().anyMatch(r -> r.startsWith("POST /api/log/reminder/save")));
        assertFalse(screen.isFinishing());
        assertEquals("[]", Phone.errors.toString());

        // onDestroy cancels the timer, and scheduling on a cancelled Timer throws
        // IllegalStateException.
        voice.onDestroy();
        Timer timer = (Timer) field("timer").get(voice);
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}
