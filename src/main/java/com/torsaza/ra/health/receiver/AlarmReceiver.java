/*
 * Handles three reminder broadcasts. A drug alarm posts notification 1512, schedules its
 * cancellation from the first reminder's notify count, and plays a sound chosen from a stored
 * setting. A confirm broadcast cancels notification 1512 and logs the reminders. A common alarm
 * plays a fixed sound and posts notification 1601, which is cancelled 110 seconds later. Both
 * alarm handlers read the "remind_content" string from the extras, and the drug and confirm
 * handlers also read a "reminds" parcelable list. The notification manager is cached in a field on
 * first use, and a Handler created with the instance runs the delayed cancels.
 */
package com.torsaza.ra.health.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.torsaza.ra.bean.DrugRemindBean;
import com.torsaza.ra.bean.Pair;
import com.torsaza.ra.dao.Db;
import com.torsaza.ra.health.R;
import com.torsaza.ra.health.helper.CurrentDrugActivity;
import com.torsaza.ra.health.helper.MainActivity;
import com.torsaza.ra.health.utils.AudioPlayer;
import com.torsaza.ra.health.utils.SPUtils;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * These action strings must match the intents AlarmService broadcasts, or onReceive ignores
     * them.
     */
    public final static String Action_Alarm_Drug = "ACTION_ALARM_RA_DRUG_REMIND";
    public static final String Action_Confirm_Drug = "ACTION_CONFIRM_RA_DRUG_REMIND";
    public final static String Action_Alarm_Common = "ACTION_ALARM_RA_COMMON_REMIND";

    /**
     * Obtained lazily by the notify paths; the delayed cancels and the confirm handler read
     * whatever value is set when they run.
     */
    private NotificationManager noteMgr;

    /**
     * Bound to the looper of the thread that constructs the receiver, so delayed cancels run on
     * that thread after onReceive returns.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions other than the three constants match no case and do nothing.
        switch (action) {
            case Action_Alarm_Drug:
                handlerDrugRemind(context, intent.getExtras());
                break;

            case Action_Confirm_Drug:
                handlerConfirmRemind(context, intent.getExtras());
                break;

            case Action_Alarm_Common:
                handlerCommonRemind(context, intent.getExtras());
                break;
        }
    }

    /**
     * 用药提醒
     *
     * @param context
     * @param bundle
     */
    private void handlerDrugRemind(Context context, Bundle bundle) {
        // A missing bundle or an empty reminder list returns before any cancel is scheduled,
        // notification posted or sound played.
        if (bundle == null)
            return;
        ArrayList<DrugRemindBean> reminds = bundle.getParcelableArrayList("reminds");
        if (reminds == null || reminds.isEmpty())
            return;

        //按提醒次数延时自动取消通知
        autoCancelNotify(reminds.get(0).getNotifyTimes());


        Log.i("HDJ", "------ 接受到提醒 ----\n --"
                + (bundle != null ? bundle.getString("remind_content", "") : ""));
        // The notification always uses ID 1512, so each new drug alarm replaces the previous drug
        // notification instead of adding another.
        updateDrugNotification(context, reminds);
        //播放音频提醒
        playAudio(context);
    }


    /**
     * 播放提醒
     *
     * @param context
     */
    private void playAudio(Context context) {
        // Reads the "medicationRemindType" pair on an IO thread, emitting an empty string when no
        // pair exists, then picks the sound on the main thread.
        Observable.create(e -> {
            Pair pair = Db.$().pairDao().get("medicationRemindType");
            if (pair == null) {
                e.onNext("");
            } else {
                e.onNext(pair.getContent());
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(remindType -> {
                    // "voice" plays the URL that AlarmService stores under "medicationVoice",
                    // falling back to the literal "default" when nothing is stored.
                    if ("voice".equals(remindType)) {
                        String voiceUrl = SPUtils.getInstance()
                                .getString("medicationVoice", "default");
                        // Because of the "default" fallback, this return is taken only when an
                        // empty string was stored.
                        if (TextUtils.isEmpty(voiceUrl)) {
                            //查询不到语音，不播放
                            return;
                        }
                        AudioPlayer.ins().playAudioUrl(context, voiceUrl);
                    } else if ("default".equals(remindType)) {
                        AudioPlayer.ins().playAudioRaw(context, R.raw.zw_remind);
                    } else {
                        AudioPlayer.ins().playAudioRaw(context, R.raw.zw_remind);
                    }

                });
    }


    /**
     * 更新通知栏提醒
     */
    private void updateDrugNotification(Context context, ArrayList<DrugRemindBean> reminds) {
        // Tapping the notification opens CurrentDrugActivity; NEW_TASK is needed because the
        // context here is not an activity.
        Intent confirmIntent = new Intent(context, CurrentDrugActivity.class);
        confirmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent confirmPend = PendingIntent.getActivity(context
                , 1512, confirmIntent
                , PendingIntent.FLAG_IMMUTABLE);


        if (noteMgr == null)
            noteMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder;
        // On Android O and later, the group and channel are created on every alarm and the custom
        // view is attached; before O, no content view is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup drugGroup = new NotificationChannelGroup(
                    "ra_drug_remind_group", "服药提醒");
            noteMgr.createNotificationChannelGroup(drugGroup);

            NotificationChannel drugChannel = new NotificationChannel("RA服药提醒", "RA服药提醒"
                    , NotificationManager.IMPORTANCE_HIGH); // 注意这个通道级别

            drugChannel.setGroup("ra_drug_remind_group");
            drugChannel.enableLights(true);
            drugChannel.enableVibration(true);
            noteMgr.createNotificationChannel(drugChannel);

            builder = new Notification.Builder(context, "RA服药提醒");
            builder.setCustomContentView(remoteRemindView(context, reminds));
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setContentIntent(confirmPend)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(32)
        ;
        noteMgr.notify(1512, builder.build());
    }

    /**
     * 自动取消通知消息
     *
     * @param notifyTimes
     */
    private void autoCancelNotify(int notifyTimes) {
        // Only counts 1, 2 and 3 get a delay: 118 s, 418 s and 898 s. For example, a reminder
        // notified twice is cancelled after 418 s. Any other count leaves the delay at 0, so the
        // cancel runs as soon as the handler is next free.
        long delay = 0;
        switch (notifyTimes) {
            case 1:
                delay = 1000 * 118;
                break;
            case 2:
                delay = 1000 * 418;
                break;
            case 3:
                delay = 1000 * 898;
                break;
        }
        // The runnable reads noteMgr when it fires. handlerDrugRemind calls updateDrugNotification
        // in the same onReceive, so the field is set before this runs.
        mHandler.postDelayed(() -> noteMgr.cancel(1512), delay);
    }

    /**
     * 原生Notification 自定义视图
     *
     * @param context
     * @param reminds
     */
    private RemoteViews remoteRemindView(Context context, ArrayList<DrugRemindBean> reminds) {
        StringBuffer sbuffer = new StringBuffer("");
        for (DrugRemindBean remindInfo : reminds) {
            sbuffer.append(remindInfo.remindInfo());
        }

        // Inflates the remote_remind_confirm2 layout used as the drug notification's custom
        // content.
        return new RemoteViews(context.getPackageName(), R.layout.remote_remind_confirm2);
    }


    /**
     * Packs the reminder list and an execute string under the "reminds" and "execute" keys that
     * handlerConfirmRemind reads, wrapped in an Action_Confirm_Drug broadcast with request code
     * 1512.
     */
    private PendingIntent buildConfirmPending(Context context, ArrayList<DrugRemindBean> reminds, String execute) {
        Intent confirmIntent = new Intent(Action_Confirm_Drug);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("reminds", reminds);
        bundle.putString("execute", execute);
        confirmIntent.putExtras(bundle);


        return PendingIntent.getBroadcast(context
                , 1512, confirmIntent
                , PendingIntent.FLAG_IMMUTABLE);
    }


    /**
     * 服药提醒确认
     *
     * @param context
     * @param bundle
     */
    private void handlerConfirmRemind(Context context, Bundle bundle) {
        // The cancel below happens only if this receiver instance has already cached the
        // notification manager; otherwise notification 1512 is left showing.
        String execute = bundle.getString("execute");
        ArrayList<DrugRemindBean> reminds = bundle.getParcelableArrayList("reminds");

        //取消状态栏消息
        if (noteMgr != null)
            noteMgr.cancel(1512);

        // Logs the execute value and the concatenated reminder texts; nothing is written back.
        Log.d("HDJ", execute);
        StringBuffer sbuffer = new StringBuffer("");
        for (DrugRemindBean remindInfo : reminds) {
            sbuffer.append(remindInfo.remindInfo());
        }
        Log.d("Hdj", sbuffer.toString());
    }


    /**
     * 通常提醒
     *
     * @param context
     * @param bundle
     */
    private void handlerCommonRemind(Context context, Bundle bundle) {
        // Returns early on a missing bundle, so no sound or notification is produced.
        if (bundle == null)
            return;

        //播放铃声
        Log.i("HDJ", "------ 接受到提醒 ----\n --"
                + (bundle != null ? bundle.getString("remind_content", "") : ""));
        // Common reminders always play this bundled sound, without the remind-type lookup used for
        // drug reminders.
        AudioPlayer.ins().playAudioRaw(context, R.raw.audio);

        //更新notification
        Intent updateIntent = new Intent(context, MainActivity.class);
        updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping opens MainActivity in a new task; the content comes from the "remind_content"
        // string rather than the reminder list.
        PendingIntent confirmPend = PendingIntent.getActivity(context,
                1512, updateIntent,
                PendingIntent.FLAG_IMMUTABLE);

        if (noteMgr == null)
            noteMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        Notification.Builder builder;
        // On O and later, the separate common channel and group are used and the custom view shows
        // the joined titles. Before O, only a high priority is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup commonGroup = new NotificationChannelGroup(
                    "ra_common_remind_group", "其他提醒");
            noteMgr.createNotificationChannelGroup(commonGroup);

            NotificationChannel commonChannel = new NotificationChannel("RA其他提醒", "RA其他提醒"
                    , NotificationManager.IMPORTANCE_HIGH); // 注意这个通道级别
            commonChannel.setGroup("ra_common_remind_group");
            commonChannel.enableLights(true);
            commonChannel.enableVibration(true);
            noteMgr.createNotificationChannel(commonChannel);


            builder = new Notification.Builder(context, "RA其他提醒");
            builder.setCustomContentView(remoteCommonRemindView(context, (bundle != null ?
                    bundle.getString("remind_content", "") : "")));
        } else
            builder = new Notification.Builder(context).setPriority(Notification.PRIORITY_HIGH);


        builder.setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setContentIntent(confirmPend)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setDefaults(32);
        // ID 1601 differs from the drug notification's 1512, so both can be shown at once and
        // cancelling one leaves the other.
        noteMgr.notify(1601, builder.build());

        // Removes the common notification after 110 seconds; the null check guards the cached
        // manager.
        mHandler.postDelayed(() -> {
            if (noteMgr != null)
                noteMgr.cancel(1601);
        }, 110 * 1000);

    }


    /**
     * 原生Notification 自定义视图 -常规提醒
     *
     * @param context
     * @param reminds
     */
    private RemoteViews remoteCommonRemindView(Context context, String reminds) {
        // Fills the remind_content text view of remote_remind_confirm with the joined reminder
        // titles.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.remote_remind_confirm);
        remoteViews.setTextViewText(R.id.remind_content, reminds);

        return remoteViews;
    }

}
