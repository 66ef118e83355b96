/*
 * Provides Room access to the DrugRemindBean table and the reminder-timing logic built on it.
 * queryRemindBeans reads every reminder and filters it by its ignore window, its weekday or month
 * day and the current minute. It then uses notifyTimes and firstNotify, which markNotify stores,
 * to choose which reminders to show again. Reminders on their third notice and more than 15
 * minutes past the first are passed to reportOutTime. That method pushes their ignore time 30
 * minutes ahead and posts them to the server as ignored.
 */
package com.torsaza.ra.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.google.gson.Gson;
import com.torsaza.ra.bean.DrugRemindBean;
import com.torsaza.ra.bean.RemindTime;
import com.torsaza.ra.bean.annotation.Type.OperateType;
import com.torsaza.ra.bean.remind.Operate;
import com.torsaza.ra.net.Net;
import com.torsaza.ra.net.Rsp;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@Dao
public abstract class DrugRemindDao {

    @Query("select * from DrugRemindBean")
    public abstract List<DrugRemindBean> all();

    @Query("select * from DrugRemindBean where drugName=:drugName limit 1")
    public abstract DrugRemindBean byDrugName(String drugName);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void addRemind(DrugRemindBean remindBean);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void addMoreRemind(List<DrugRemindBean> remindList);

    @Update
    public abstract void updateRemind(DrugRemindBean remindBean);

    @Delete
    public abstract void deleteDrugRemind(DrugRemindBean drugRemind);

    @Query("Update DrugRemindBean set ignoreAt=:ignoreAt where drugName=:drugName")
    public abstract void setIgnoreAt(String drugName, long ignoreAt);

    /**
     * Subtracts one dose from the stock of the named drug, but only while last is positive, so a
     * count of zero is left unchanged.
     */
    @Query("update DrugRemindBean set last=last-:dosage where drugName=:drugName and last>0")
    public abstract void sureDrug(String drugName, int dosage);

    @Query("delete from DrugRemindBean")
    public abstract void clean();

    /**
     * clean runs first, so reminders missing from the new list are dropped rather than kept beside
     * the replacements.
     */
    public void refreshReminds(List<DrugRemindBean> reminds) {
        clean();
        addMoreRemind(reminds);
    }

    /**
     * A null bean is ignored. Notice 1 stamps firstNotify with the current time, and any later
     * notice keeps the original stamp, so the windows in queryRemindBeans are always measured from
     * the first notice.
     */
    public void markNotify(DrugRemindBean remindBean, int notifyTimes) {
        if (remindBean == null) return;
        long notifyTime = System.currentTimeMillis();
        if (notifyTimes != 1) {
            notifyTime = remindBean.getFirstNotify();
        }
        remindBean.setNotifyTimes(notifyTimes);
        remindBean.setFirstNotify(notifyTime);
        updateRemind(remindBean);
    }

    public void markIgnore(String drugName) {
        // 30 * 60 * 1000 = 1,800,000 ms, so reminders for this drug are skipped for half an hour.
        long ignoreAt = System.currentTimeMillis() + 30 * 60 * 1000;
        setIgnoreAt(drugName, ignoreAt);
    }

    public ArrayList<DrugRemindBean> queryRemindBeans() {
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        int monthDay = calendar.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs 1 (Sunday) to 7; weekDays counts 1 (Monday) to 7 (Sunday), as
        // CalendarUtils.getWeekRRule does.
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekDay == 0) weekDay = 7;
        int minute = calendar.get(Calendar.MINUTE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        ArrayList<DrugRemindBean> reminds = new ArrayList<>();
        ArrayList<DrugRemindBean> outTimes = new ArrayList<>();
        List<DrugRemindBean> allDrugRemind = Db.$().remindDao().all();
        if (allDrugRemind == null || allDrugRemind.isEmpty()) return reminds;

        for (DrugRemindBean drugRemind : allDrugRemind) {
            if (drugRemind.getIgnoreAt() > now) //忽略时间段内不发送本次提醒
                continue;
            if (drugRemind.isWeekDay() && !drugRemind.getDaysOfWeek().contains(weekDay))
                //设定了按周重复，但今天不是对应的天
                continue;
            if (drugRemind.isMonthDay() && !drugRemind.getDaysOfMonth().contains(monthDay))
                //设定了按月重复，但今天不是对应的天
                continue;
            if (drugRemind.remindTimes() == null || drugRemind.remindTimes().isEmpty())
                continue;
            boolean needRemind = false;
            // A reminder matches only when hour and minute equal the current time exactly; a check
            // that runs outside that minute misses the slot.
            for (RemindTime time : drugRemind.remindTimes()) {
                int timeHour = time.getHour();
                int timeMinute = time.getMinute();
                if (timeHour == hour && timeMinute == minute) {
                    needRemind = true;
                }
            }
            long firstNotify = drugRemind.getFirstNotify();
            int times = drugRemind.getNotifyTimes();
            // For notices 1 and 2 the elapsed time replaces the minute match. For example, with
            // notifyTimes 2, a first notice at 10:00 and now 10:08, 8 minutes lies between 7 and
            // 15, so the reminder shows. Notice 3 and other counts keep the minute match.
            switch (times) {
                case 1://距首次提醒超过2分钟则提醒
                    needRemind = now - firstNotify > 2 * 60 * 1000;
                    break;
                case 2://距首次提醒7到15分钟之间提醒
                    needRemind = now - firstNotify > 7 * 60 * 1000 && now - firstNotify < 15 * 60 * 1000;
                    break;
                case 3://2次都没反应，上报
                    if (now - firstNotify > 15 * 60 * 1000) {//距首次提醒15分钟后上报
                        // Only reminders whose ignore window has already passed are reported, so
                        // one that is currently ignored is not reported again.
                        if (drugRemind.getIgnoreAt() < now) {
                            outTimes.add(drugRemind);
                        }
                    }
                    break;
                default:
                    break;
            }
            if (needRemind) {
                reminds.add(drugRemind);
            }
        }
        reportOutTime(outTimes);
        return reminds;
    }

    private void reportOutTime(final ArrayList<DrugRemindBean> outTimes) {
        if (outTimes == null || outTimes.isEmpty()) return;
        // On an IO thread, each reported drug gets ignoreAt set 30 minutes ahead, which makes
        // queryRemindBeans skip it until then.
        Observable.create((ObservableEmitter<String> e) -> {
            for (DrugRemindBean remind : outTimes) {
                markIgnore(remind.getDrugName());
            }
            e.onNext("");
        }).subscribeOn(Schedulers.io()).subscribe(s -> {

        });
        // The reported beans are serialized as JSON and posted with OperateType.IGNORE; a network
        // failure only prints the stack trace.
        Operate operate = Operate.drugRemind(new Gson().toJson(outTimes), OperateType.IGNORE);
        Net.$().remind().operate(operate).subscribeOn(Schedulers.io()).subscribe((Rsp r) -> {

        }, Throwable::printStackTrace);
    }
}
