/*
 * Exposes native drug-reminder storage, calendar sync, a key-value cache, app update, analytics
 * and sharing to the uniapp page as bridge methods. Reminder calls parse fastjson input into
 * DrugRemindBean and write the database through Db. They mirror the change into the system
 * calendar through CalendarRemindHandler only while the stored "platform_calendar" pair is absent
 * or "true". saveStr writes that same pair and clears or rebuilds the calendar when it changes, so
 * the database and the calendar stay in step. Most methods answer through an optional
 * UniJSCallback carrying a "msg" or "code" field.
 */
package com.torsaza.ra.health.bridge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.torsaza.ra.bean.CommonRemind;
import com.torsaza.ra.bean.DrugRemindBean;
import com.torsaza.ra.bean.Pair;
import com.torsaza.ra.dao.Db;
import com.torsaza.ra.health.helper.App;
import com.torsaza.ra.health.utils.AppUtils;
import com.torsaza.ra.health.utils.KLog;
import com.torsaza.ra.health.utils.UpdateVersion;
import com.torsaza.ra.health.utils.WxSdk;
import com.torsaza.ra.health.view.UpdateDialog;

import io.dcloud.feature.sdk.DCUniMPActivity;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

/**
 * 用药
 * 给uniapp发送 用药提醒 的数据
 */
public class DrugModule extends UniModule {
    private static final String TAG = "DrugModule";

    /**
     * Runs off the UI thread. It replaces the whole stored reminder set with the given array, then
     * rebuilds the calendar from that same list rather than re-reading the database.
     */
    @UniJSMethod(uiThread = false)
    public void refreshRemindsAsyncFunc(JSONArray options, UniJSCallback uniJSCallback) {
        Log.d(TAG, "---- 收到 uniapp 发送的用药提醒 同步 --- " + options);
        List<DrugRemindBean> list = JSONArray.parseArray(options.toString(), DrugRemindBean.class);

        Db.$().remindDao().refreshReminds(list);
        Pair pair = Db.$().pairDao().get("platform_calendar");
        // Any stored value other than "true", such as "false", skips the calendar, while the
        // database write above still happens.
        if (pair == null || "true".equals(pair.getContent())) { //如果没设置，或者设置了需要提醒，则写入日历
            CalendarRemindHandler.refreshReminds(list);         // 日历
        }

        if (uniJSCallback != null) {
            // 通过Callback回传数据给uniapp
            JSONObject data = new JSONObject();
            data.put("msg", "操作成功");
            uniJSCallback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = false)
    public void addRemindAsyncFunc(JSONObject options, UniJSCallback uniJSCallback) {
        Log.d(TAG, "---- 收到 uniapp 发送的用药提醒 --- " + options);

        DrugRemindBean drugRemindBean = JSONObject.parseObject(options.toString(), DrugRemindBean.class);
        Log.d(TAG, String.valueOf(drugRemindBean.getDrugName()));

        // This is reported before validation, so an attempt with an empty drug name still counts
        // as an event. It is a direct Java call, so it runs on this worker thread whatever its
        // uiThread flag says.
        reportUmengEvent("remind"); // 友盟统计 add drug remind

        // An empty or missing name ends the call with a prompt message and nothing saved.
        if (TextUtils.isEmpty(drugRemindBean.getDrugName())) {
            if (uniJSCallback != null) {
                JSONObject data = new JSONObject();
                data.put("msg", "请输入药品名称");
                uniJSCallback.invoke(data);
            }
            return;
        }

        Db.$().remindDao().addRemind(drugRemindBean);
        Pair pair = Db.$().pairDao().get("platform_calendar");
        if (pair == null || "true".equals(pair.getContent())) { //如果没设置，或者设置了需要提醒，则写入日历
            // addOrUpdateDrugRemind first deletes the drug's existing events, so adding a name
            // again replaces its calendar entries instead of duplicating them.
            CalendarRemindHandler.addOrUpdateDrugRemind(drugRemindBean);
        }

        if (uniJSCallback != null) {
            // 通过Callback回传数据给uniapp
            JSONObject data = new JSONObject();
            data.put("msg", "操作成功！");
            uniJSCallback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = false)
    public void editRemindAsyncFunc(JSONObject options, UniJSCallback uniJSCallback) {
        Log.d(TAG, "---- 收到 uniapp 发送的用药提醒 - edit -- " + options);

        reportUmengEvent("remind"); // 友盟统计 add drug remind

        DrugRemindBean drugRemindBean = JSONObject.parseObject(options.toString(), DrugRemindBean.class);
        Log.d(TAG, String.valueOf(drugRemindBean.getDrugName()));

        if (TextUtils.isEmpty(drugRemindBean.getDrugName())) {
            if (uniJSCallback != null) {
                JSONObject data = new JSONObject();
                data.put("msg", "请输入药品名称");
                uniJSCallback.invoke(data);
            }
            return;
        }

        String msg;
        // Another reminder of that name blocks the edit, in the database and the calendar; the edited
        // reminder itself doesn't.
        DrugRemindBean sameName = Db.$().remindDao().byDrugName(drugRemindBean.getDrugName());
        // Example: editing drug id 3 to a name that id 5 already holds returns "已添加" plus that
        // name and writes nothing. Keeping id 3's own name, or choosing a name no reminder has,
        // updates it.
        if (sameName == null || sameName.getDrugId() == drugRemindBean.getDrugId()) {
            Db.$().remindDao().updateRemind(drugRemindBean);
            Pair pair = Db.$().pairDao().get("platform_calendar");
            if (pair == null || "true".equals(pair.getContent())) { //如果没设置，或者设置了需要提醒，则写入日历
                CalendarRemindHandler.addOrUpdateDrugRemind(drugRemindBean);
            }
            msg = "修改成功！";
        } else {
            msg = "已添加" + drugRemindBean.getDrugName();
        }
        if (uniJSCallback != null) {
            // 通过Callback回传数据给uniapp
            JSONObject data = new JSONObject();
            data.put("msg", msg);
            uniJSCallback.invoke(data);
        }
    }

    /**
     * Removes the reminder from both the database and the calendar without checking
     * "platform_calendar", and sends no reply.
     */
    @UniJSMethod(uiThread = false)
    public void deleteDrugRemind(JSONObject jsonObject) {
        DrugRemindBean remind = JSONObject.parseObject(jsonObject.toString(), DrugRemindBean.class);
        Db.$().remindDao().deleteDrugRemind(remind);
        CalendarRemindHandler.deleteDrugRemind(remind);
    }

    @UniJSMethod(uiThread = false)
    public void listAllRemindAsyncFunc(UniJSCallback uniJSCallback) {
        Log.d(TAG, "---- 收到 uniapp 发送的用药列表请求 ---");
        List<DrugRemindBean> allReminds = Db.$().remindDao().all();
        JSONArray array = new JSONArray();
        // Each bean becomes a fastjson JSON tree, and the whole list is returned under "reminds".
        for (DrugRemindBean remind : allReminds) {
            array.add(JSONObject.toJSON(remind));
        }
        JSONObject data = new JSONObject();
        data.put("reminds", array);
        // 通过Callback回传数据给uniapp
        uniJSCallback.invoke(data);
    }

    @UniJSMethod(uiThread = false)
    public void updateCommonRemind(JSONObject options) {
        CommonRemind remind = JSONObject.parseObject(options.toJSONString(), CommonRemind.class);
        // Not gated by "platform_calendar": every call rewrites that reminder type's calendar
        // event.
        CalendarRemindHandler.updateCommonRemind(remind);
    }

    @UniJSMethod(uiThread = false)
    public void print(JSONObject options) {
        Log.d(TAG, options.toJSONString());
    }

    @UniJSMethod(uiThread = false)
    public void print(String msg) {
        Log.d(TAG, msg);
    }


    ///////////////////////////////////////////////
    //                      通用的 缓存
    ///////////////////////////////////////////////
    @UniJSMethod(uiThread = false)
    public void saveJson(JSONObject options, UniJSCallback uniJSCallback) {
        // Stores the "data" object as JSON text under "key". The old entry for the key is deleted
        // before the new one is put, so a later getJson reads this data. The reply is code "0".
        String key = options.getString("key");
        JSONObject data = options.getJSONObject("data");
        Db.$().pairDao().delete(key);
        Db.$().pairDao().put(new Pair(key, data.toJSONString()));

        JSONObject ret = new JSONObject();
        ret.put("code", "0");
        if (uniJSCallback != null) {
            uniJSCallback.invoke(ret);
        }
    }

    @UniJSMethod(uiThread = false)
    public void getJson(JSONObject options, UniJSCallback uniJSCallback) {
        String key = options.getString("key");
        Pair pair = Db.$().pairDao().get(key);
        // A missing key answers with an empty string rather than null, together with code "0".
        String dataStr = pair != null ? pair.getContent() : "";

        JSONObject ret = new JSONObject();
        ret.put("code", "0");
        ret.put("data", dataStr);
        uniJSCallback.invoke(ret);
    }

    // 不返回结果
    @UniJSMethod(uiThread = false)
    public void saveStr(JSONObject options) {
        String key = options.getString("key");
        String data = options.getString("data");
        // Unlike saveJson, the value is stored as a raw string and nothing is returned to the
        // page.
        Db.$().pairDao().put(new Pair(key, data));
        // Changing "platform_calendar" syncs the calendar at once. "false" removes every drug
        // event; any other value, including "true", rebuilds the events from all reminders in the
        // database.
        if ("platform_calendar".equals(key)) {
            if ("false".equals(data)) {
                CalendarRemindHandler.cleanAllDrugReminds();
            } else {
                CalendarRemindHandler.refreshReminds(Db.$().remindDao().all());
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public String getStr(JSONObject options) {
        String key = options.getString("key");
        Pair pair = Db.$().pairDao().get(key);
        // Unlike getJson, a missing key returns null to the page.
        if (pair == null) return null;
        String s = pair.getContent();
        KLog.d("uni get str[" + key + "]", s);
        return s;
    }

    ///////////////////////////////////////////////
    //                      版本更新
    ///////////////////////////////////////////////
    @UniJSMethod(uiThread = false)
    public int getVersionCode() {
        return AppUtils.getVersionCode(App.ins());
    }

    @UniJSMethod(uiThread = false)
    public String getVersionName() {
        return AppUtils.getVersionName(App.ins());
    }

    @UniJSMethod(uiThread = false)
    public void updateVersion(String apkUrl, String content) {
        // The dialog needs an activity, so the call does nothing unless the host context is the
        // mini-program activity.
        Context context = mUniSDKInstance.getContext();
        Activity activity = null;
        if (context instanceof DCUniMPActivity) {
            activity = (DCUniMPActivity) context;
        }
        if (activity == null) return;

        // The method runs off the UI thread, so the dialog is built and shown through
        // runOnUiThread. The download starts only when the dialog's event fires, right after a
        // toast pointing to the notification-bar progress.
        activity.runOnUiThread(() -> {
            UpdateDialog dialog = new UpdateDialog(context);
            dialog.setContent(content);
            dialog.setEvent(() -> {
                Toast.makeText(context, "开始下载更新包，可在通知栏查看下载进度", Toast.LENGTH_LONG).show();
                UpdateVersion updateVersion = new UpdateVersion(context, apkUrl);
                updateVersion.start();
            });
            dialog.show();
        });
    }


    ///////////////////////////////////////////////
    //                      友盟统计
    ///////////////////////////////////////////////

    @UniJSMethod(uiThread = true)
    public void reportUmengEvent(String id) {
        // Configures and initializes the analytics SDK on every call before logging anything. It
        // then records the event with id as both the event id and its label.
        UMConfigure.setLogEnabled(true);
        UMConfigure.setProcessEvent(true);
        UMConfigure.init(App.ins(), UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.onEvent(App.ins(), id, id);
    }


    ///////////////////////////////////////////////
    //                      微信分享
    ///////////////////////////////////////////////

    @UniJSMethod(uiThread = true)
    public void shareApp() {
        KLog.d(TAG, "Call shareApp");
        // Sharing runs with the host page's context.
        Context context = mUniSDKInstance.getContext();
        WxSdk.$().share(context);
    }

    @UniJSMethod(uiThread = true)
    public void shareBreath(String bgName, String bgPrice, String imageUrl, boolean isX) {
        KLog.d(TAG, "Call shareBreath");
        Context context = mUniSDKInstance.getContext();
        WxSdk.$().shareBreath(context, bgName, bgPrice, imageUrl, isX);
    }
}
