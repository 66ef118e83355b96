/*
 * Shows the pending medication reminders stored as JSON in preferences and lets the user confirm
 * or ignore them. Both buttons go through markOperate, which posts the drug list to the server. On
 * a success code it cancels the reminder notification, marks each drug in the local database and
 * finishes. onNewIntent reloads the list so that a reused instance shows current data.
 */
package com.torsaza.ra.health.helper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsaza.ra.bean.DrugRemindBean;
import com.torsaza.ra.bean.annotation.Type.OperateType;
import com.torsaza.ra.bean.remind.Operate;
import com.torsaza.ra.bean.remind.OperateDrugRemind;
import com.torsaza.ra.dao.Db;
import com.torsaza.ra.health.utils.SPUtils;
import com.torsaza.ra.net.Net;
import com.torsaza.ra.net.Rsp;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CurrentDrugActivity extends AppCompatActivity {
  private TextView tvContent;
  private ArrayList<DrugRemindBean> reminds;
  private Handler mHandler = new Handler() {
    @Override public void handleMessage(@NonNull Message msg) {
      super.handleMessage(msg);
    }
  };

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_current_drug);
    initViews();
    queryDbReminds();
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // activity复用，保证activity处于栈顶时，每次被唤起，都需要刷新一下数据
    queryDbReminds();
  }

  private void initViews() {
    tvContent = findViewById(R.id.remind_content);
    findViewById(R.id.remind_ignore).setOnClickListener(v -> ignoreRemind());
    findViewById(R.id.remind_confirm).setOnClickListener(v -> confirmRemind());
  }

  private void queryDbReminds() {
    // 从SP中获取当前需要提醒的服药信息
    String json = SPUtils.getInstance().getString("notifyDrugRemindsJson");
    // Gson returns null for a null or empty string, and buildRemindInfo and markOperate both treat
    // null as no reminders.
    reminds = new Gson().fromJson(json, new TypeToken<ArrayList<DrugRemindBean>>() {}.getType());
    tvContent.setText(buildRemindInfo());
  }

  private String buildRemindInfo() {
    if (reminds == null || reminds.isEmpty()) return "当前无服药内容";
    // Each reminder's remindInfo goes on its own line; for example, two reminders give "A\nB",
    // with no trailing newline.
    return reminds.stream().map(it -> it.remindInfo()).collect(Collectors.joining("\n"));
  }

  private void ignoreRemind() {
    markOperate(false);
  }

  private void confirmRemind() {
    markOperate(true);
  }

  /**
   * 操作规则
   *
   * @param confirm 是否已服用，true 为已服用，false为忽略
   */
  private void markOperate(boolean confirm) {
    // 改变是否已提醒的状态
    if (reminds == null || reminds.isEmpty()) {finish();return;}
    // Only brand, drug id and name are copied into the request objects. The list is serialised to
    // JSON and sent as one operation, typed CONFIRM or IGNORE.
    List<OperateDrugRemind> operateList = reminds.stream().map(it -> {
      OperateDrugRemind remind = new OperateDrugRemind();
      remind.setBrand(it.getBrand());
      remind.setDrugId(it.getDrugId());
      remind.setDrugName(it.getDrugName());
      return remind;
    }).collect(Collectors.toList());
    Operate operate = Operate.drugRemind(new Gson().toJson(operateList), confirm ? OperateType.CONFIRM : OperateType.IGNORE);
    // Errors are only printed, so on failure the reminders stay pending and the activity stays
    // open.
    Net.$().remind().operate(operate)
        .subscribeOn(Schedulers.io())
        .subscribe(new Consumer<Rsp>() {
          @Override public void accept(Rsp rsp) {
            // Only the code "0" counts as success; any other code leaves the notification,
            // database and activity unchanged.
            if ("0".equals(rsp.getCode())) {
              NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
              // Cancels the notification with id 1512, which must be the id used when the reminder
              // notification was posted.
              nm.cancel(1512);
              // 消除数据库中的待提醒服药。
              reminds.stream().forEach(it -> {
                // Drugs are matched by name alone, and markIgnore runs whether the user confirmed
                // or ignored.
                Db.$().remindDao().markIgnore(it.getDrugName());
                finish();
              });
            }
          }
        }, Throwable::printStackTrace);
  }
}
