/*
 * Robolectric tests for the reminder DAO and the database. They check which stored reminds are due
 * at a set time, how repeat notices advance and are reported, and that a version-1 database file
 * opens. Phone.start resets the local server, its answers and the error list before each test. DAO
 * calls run off the main thread through Phone.io. Each test sets the clock with at(), because the
 * DAO reads Robolectric's clock.
 */
package com.torsaza.ra.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.torsaza.ra.Phone;
import com.torsaza.ra.bean.DrugRemindBean;
import com.torsaza.ra.bean.audio.AudioInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The DAO's clock is Robolectric's, so each test sets the day and time it needs. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torsaza.ra.dao")
public class DrugRemindDaoTest {
    private static final long MINUTE = 60_000L;

    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    /** Sets the clock to 08:00 on that local day and returns it. */
    private static long at(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current seconds and milliseconds, so the result is exactly 08:00:00.000.
        calendar.clear();
        // Calendar months count from 0, hence month - 1; month 1 becomes Calendar month 0.
        calendar.set(year, month - 1, day, 8, 0);
        // instrumentedPackages on the class makes the DAO's own time calls read this clock.
        SystemClock.setCurrentTimeMillis(calendar.getTimeInMillis());
        return calendar.getTimeInMillis();
    }

    private static DrugRemindBean remind(int id, String time, String weekDays, String monthDays) {
        DrugRemindBean remind = new DrugRemindBean();
        remind.setDrugId(id);
        remind.setDrugName("drug" + id);
        remind.setRemindTime(time);
        remind.setWeekDays(weekDays);
        remind.setMonthDays(monthDays);
        return remind;
    }

    /**
     * Passes the reminds to refreshReminds, then lists the drug names queryRemindBeans returns in
     * its order, both on the worker thread.
     */
    private static List<String> due(DrugRemindBean... reminds) throws Exception {
        return Phone.io(() -> {
            Db.$().remindDao().refreshReminds(java.util.Arrays.asList(reminds));
            List<String> names = new ArrayList<>();
            for (DrugRemindBean remind : Db.$().remindDao().queryRemindBeans()) names.add(remind.getDrugName());
            return names;
        });
    }

    @Test
    public void weekAndMonthDaysMatchWholeDayNumbersWithSundayAsSeven() throws Exception {
        at(2027, 1, 3); // a Sunday, the 3rd
        // Due are drug1, by weekday 7, and drug4, by month day 3. drug2 (days 1,2) and drug3
        // (13,30) miss, because 13 does not match 3 though it contains the digit. drug5, with no
        // day lists, is left out because its 09:00 is an hour away.
        assertEquals("[drug1, drug4]", due(remind(1, "08:00", "7", null), remind(2, "08:00", "1,2", null),
                remind(3, "08:00", null, "13,30"), remind(4, "08:00", null, "3,20"), remind(5, "09:00", null, null)).toString());
    }

    @Test
    public void repeatsFollowTheCountSinceTheFirstNotice() throws Exception {
        long now = at(2027, 1, 4);
        // serialIo puts RxJava io work on the same worker as Phone.io, so the empty Phone.io below
        // waits for the report attempt.
        Phone.serialIo(); // the report fails (404)
        DrugRemindBean[] reminds = {remind(1, "20:00", null, null), remind(2, "20:00", null, null),
                remind(3, "20:00", null, null), remind(4, "20:00", null, null), remind(5, "20:00", null, null),
                remind(6, "20:00", null, null)};
        // Paired by index with minutesAgo as notice count and minutes since the first notice:
        // drug2 (1, 3 min) and drug4 (2, 10 min) are asserted due. drug1 (1, 1), drug3 (2, 5) and
        // drug5 (2, 20) are not. drug6 (3, 20) is reported as ignored instead.
        int[] counts = {1, 1, 2, 2, 2, 3};
        long[] minutesAgo = {1, 3, 5, 10, 20, 20};
        for (int i = 0; i < reminds.length; i++) {
            reminds[i].setNotifyTimes(counts[i]);
            reminds[i].setFirstNotify(now - minutesAgo[i] * MINUTE);
        }
        assertEquals("[drug2, drug4]", due(reminds).toString());
        // An empty task on the single worker finishes only after the io work queued before it,
        // here the failed report.
        Phone.io(() -> { });
        // The 404 must be dealt with by the app and not reach RxJava's global error handler.
        assertEquals("[]", Phone.errors.toString());
        // Polls for a request whose body names drug6 with operateType 2, the ignored answer.
        assertTrue(Phone.waitFor(() -> Phone.requests.stream().anyMatch(r -> r.contains("\"operateType\":2") && r.contains("drug6"))));
        assertTrue(Phone.waitFor(() -> {
            try {
                // ignoreAt must become 30 minutes past the test's now, i.e. 08:30 when at() set
                // 08:00.
                return Phone.io(() -> Db.$().remindDao().byDrugName("drug6").getIgnoreAt()) == now + 30 * MINUTE;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    @Test
    public void aVersionOneFileOpensThroughMigration1To3() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Builds a file under the name Db opens, with the version-1 tables and one Pair row.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("air_meter.db"), null);
        v1.execSQL("CREATE TABLE `DrugRemindBean` (`drugId` INTEGER NOT NULL, `drugName` TEXT, `brand` TEXT, `dosage` INTEGER NOT NULL, `total` INTEGER NOT NULL, `last` INTEGER NOT NULL, `unit` TEXT, `weekDays` TEXT, `monthDays` TEXT, `remindTime` TEXT, `ignoreAt` INTEGER NOT NULL, `firstNotify` INTEGER NOT NULL, `notifyTimes` INTEGER NOT NULL, PRIMARY KEY(`drugId`))");
        v1.execSQL("CREATE TABLE `Pair` (`keyword` TEXT NOT NULL, `content` TEXT, PRIMARY KEY(`keyword`))");
        v1.execSQL("INSERT INTO Pair VALUES ('Token', 'kept')");
        // Version 1 makes Db.init migrate the file upward when it opens it.
        v1.setVersion(1);
        v1.close();
        Db.init(app);
        // The Token row surviving shows that the migration kept Pair's data instead of recreating
        // the database.
        assertEquals("kept", Phone.io(() -> Db.$().pairDao().get("Token").getContent()));
        Phone.io(() -> {
            // A successful write to audio_info shows that the migration created that table.
            Db.$().audioDao().put(new AudioInfo("breath_in.mp3", "http://audio.example/breath_in.mp3"));
            return null;
        });
        assertEquals(1, (int) Phone.io(() -> Db.$().audioDao().all().size()));
    }
}
