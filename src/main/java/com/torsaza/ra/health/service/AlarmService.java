/*
 * Polls on a Timer thread every 10 s, starting 100 ms after creation. Each tick first reads the
 * "platform_app" pair and skips all work unless it is absent or "true". On enabled ticks, every
 * stored drug reminder has its notify count raised (capped at 3) and the list is broadcast to
 * AlarmReceiver. The shared counter `times` spreads the network calls over the minute: the voice
 * URL is refreshed when times % 6 is 5, and common reminders are fetched, filtered by time and
 * frequency, and broadcast when it is 0.
 */
package com.torsaza.ra.health.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torsaza.ra.bean.CommonRemind;
import com.torsaza.ra.bean.DrugRemindBean;
import com.torsaza.ra.bean.Pair;
import com.torsaza.ra.bean.RemindType;
import com.torsaza.ra.dao.Db;
import com.torsaza.ra.health.receiver.AlarmReceiver;
import com.torsaza.ra.health.utils.DateUtils;
import com.torsaza.ra.health.utils.SPUtils;
import com.torsaza.ra.net.Net;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmService extends Service {

    private static final String Tag = "AlarmService";
    /*每一次轮休 10s 计时*/
    private static final int duration = 1000 * 10;
    /**
     * Created in onCreate and cancelled in onDestroy; the task runs on the Timer's own background
     * thread.
     */
    private Timer timer;
    /*程序计数器*/
    private int times = 0;

    /*是否允许提醒*/
    private boolean enableLocalRemind = true;

    /**
     * The service is only started, never bound, so no binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    private void startTimer() {
        timer = new Timer();
        // Scheduled with a fixed delay: a 100 ms initial delay, then 10 s between runs.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkLocalRemindEnable();
                // While reminders are disabled, times is not incremented, so the phase of the
                // minute-based calls pauses too.
                if (!enableLocalRemind)
                    return;

                queryVoice();
                //用药提醒，从本地数据库读取数据。 每次10s
                checkDrugRemind();
                //常规提醒,调用接口，1min 调用一次
                checkCommonRemind();
                times++;
                // Resets the counter before it can overflow into negative values, where % 6 would
                // no longer hit 5.
                if (times == Integer.MAX_VALUE)
                    times = 0;
            }
        }, 100, duration);
    }

    /**
     * 服药提醒,轮询次数+1
     */
    private void checkDrugRemind() {
        // Every returned reminder is counted and rebroadcast on each enabled tick. A reminder at
        // count 0 becomes 1 and gets its first-notify time stamped; one at 3 stays 3, which
        // AlarmReceiver maps to its longest cancel delay.
        ArrayList<DrugRemindBean> reminds = Db.$().remindDao().queryRemindBeans();
        if (reminds == null || reminds.isEmpty())
            return;

        //提醒次数+1
        for (DrugRemindBean remind : reminds) {
            int notifyTimes = remind.getNotifyTimes();
            if (notifyTimes < 3)
                notifyTimes++;

            if (notifyTimes == 1) {
                remind.setFirstNotify(System.currentTimeMillis());
            }

            remind.setNotifyTimes(notifyTimes);
            Db.$().remindDao().updateRemind(remind);
        }

        StringBuffer sbuffer = new StringBuffer("");
        for (DrugRemindBean remindInfo : reminds) {
            sbuffer.append(remindInfo.remindInfo());
        }

        // Saves the updated list as JSON under "notifyDrugRemindsJson" before broadcasting.
        SPUtils.getInstance().put("notifyDrugRemindsJson", new Gson().toJson(reminds));

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("reminds", reminds);
        bundle.putString("remind_content", sbuffer.toString());

        //发送广播
        Intent intent = new Intent(AlarmReceiver.Action_Alarm_Drug);
        // Restricting the broadcast to this package lets AlarmReceiver receive it and keeps other
        // apps from getting it.
        intent.setPackage(getPackageName());
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    private void checkLocalRemindEnable() {
        Pair pair = Db.$().pairDao().get("platform_app");
        // A missing pair or the content "true" enables reminders; any other content disables them.
        enableLocalRemind = pair == null || ("true".equals(pair.getContent()));
    }

    /**
     * 接口查询语音url,每隔1分钟调用一次
     */
    private void queryVoice() {
        // With times starting at 0, this runs on ticks 5, 11, 17 and so on, about once a minute
        // and one tick before the common-reminder fetch.
        if (times % 6 != 5)
            return;
        Net.$().remind().voiceUrl("medication")
                .subscribeOn(Schedulers.io())
                .subscribe(rsp -> {
                    // Only responses with code "0" overwrite the stored URL; errors are printed
                    // and leave the old value.
                    if (!"0".equals(rsp.getCode()))
                        return;
                    String data = rsp.getData();
                    SPUtils.getInstance().put("medicationVoice", data);
                }, Throwable::printStackTrace);
    }


    /**
     * 常规提醒，每隔1min 调用一次
     */
    private void checkCommonRemind() {
        // Runs on ticks 0, 6, 12 and so on, which includes the first tick.
        if (times % 6 != 0)
            return;

        Net.$().remind().commonReminds()
                .subscribeOn(Schedulers.io())
                .subscribe(rsp -> {
                    if (!"0".equals(rsp.getCode()))
                        return;
                    ArrayList<CommonRemind> reminds = new ArrayList<>();
                    rsp.getData().stream()
                            .filter(remind -> needCommonRemind(remind))
                            .forEach(remind -> reminds.add(remind));

                    // When no reminder passes the filter, nothing is broadcast.
                    if (reminds.isEmpty())
                        return;

                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("reminds", reminds);
                    bundle.putString("remind_content", joinCommonReminds(reminds));

                    //发送广播
                    Intent intent = new Intent(AlarmReceiver.Action_Alarm_Common);
                    intent.setPackage(getPackageName());
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                }, Throwable::printStackTrace);


    }


    /**
     * 校验提醒时间 是否满足提醒规则
     *
     * @return
     */
    private boolean needCommonRemind(CommonRemind remind) {
        if (remind == null || TextUtils.isEmpty(remind.getRemindTime()))
            return false;
        String time = remind.getRemindTime();
        // The first two characters are the hour and the rest the minutes; for example, "0830"
        // passes 8 and 30 to DateUtils.isNear with 2.
        if (!DateUtils.isNear(Integer.parseInt(time.substring(0, 2)),
                Integer.parseInt(time.substring(2)), 2))
            return false;

        // The difference is in milliseconds between day starts. For example, updated four days ago
        // with frequency 2 gives 4 % 2 = 0, so the reminder fires; three days ago gives 1, so it
        // does not.
        long diffNum = DateUtils.getTodayStartTime() - DateUtils.getDateStartTime(remind.getUpdateTime());
        return ((diffNum / (24 * 60 * 60 * 1000)) % remind.getFrequency()) == 0;

    }

    /**
     * 合并通知内容
     *
     * @param reminds
     * @return
     */
    private String joinCommonReminds(List<CommonRemind> reminds) {
        StringBuffer sb = new StringBuffer("");
        for (CommonRemind remind : reminds) {
            // Each title is followed by two tabs, including the last one.
            sb.append(RemindType.byType(remind.getType()).getTitle() + "\t\t");
        }
        return sb.toString();

    }


}
