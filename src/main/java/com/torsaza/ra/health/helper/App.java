/*
 * Sets up the whole process once, in onCreate: routing and context helpers, the uni-app
 * mini-program SDK with two native modules, crash reporting, analytics pre-init, the database, an
 * alarm broadcast receiver and WxSdk. The instance is also exposed statically through ins().
 */
package com.torsaza.ra.health.helper;

import android.app.Application;
import android.content.IntentFilter;
import android.util.Log;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.torsaza.ra.dao.Db;
import com.torsaza.ra.health.bridge.DrugModule;
import com.torsaza.ra.health.bridge.SoundModule;
import com.torsaza.ra.health.receiver.AlarmReceiver;
import com.torsaza.ra.health.utils.AppRouter;
import com.torsaza.ra.health.utils.AppUtils;
import com.torsaza.ra.health.utils.ContextUtils;
import com.torsaza.ra.health.utils.WxSdk;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;

public class App extends Application {
  private static App ctx;

  @Override public void onCreate() {
    super.onCreate();
    // Assigned first so that ins() is non-null for the rest of startup.
    ctx = this;
    AppRouter.ins().init(this);
    ContextUtils.init(this);
    initUniApp();
    initBugly();
    initUmeng();
    Db.init(this);
    registerReceiver();
    WxSdk.$().init(this);
  }

  public static App ins() {
    return ctx;
  }

  public void initUniApp() {
    // 注册插件
    try {
      WXSDKEngine.registerModule("DrugModule", DrugModule.class, true);
      WXSDKEngine.registerModule("SoundModule", SoundModule.class, true);
    } catch (WXException e) {
      e.printStackTrace();
    }

    //配置初始化参数
    DCSDKInitConfig config = new DCSDKInitConfig.Builder()
        .setCapsule(false)
        //不启用后台运行功能
        .setEnableBackground(false)
        .build();
    //初始化 SDK,
    DCUniMPSDK.getInstance().initialize(this, config, finished -> Log.i("unimp", "onInitFinished----" + finished));
  }

  private void initBugly() {
    // 获取当前包名
    String packageName = getPackageName();
    // 获取当前进程名
    String processName = AppUtils.getProcessName(android.os.Process.myPid());
    // 设置是否为上报进程
    CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
    // Only the main process, whose name equals the package name, uploads crash reports. A process
    // name that cannot be read (null) is treated as the main process.
    strategy.setUploadProcess(processName == null || processName.equals(packageName));
    // 初始化Bugly
    CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
  }

  private void registerReceiver() {
    AlarmReceiver receiver = new AlarmReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("ACTION_ALARM_RA_DRUG_REMIND");
    filter.addAction("ACTION_CONFIRM_RA_DRUG_REMIND");
    filter.addAction("ACTION_ALARM_RA_COMMON_REMIND");
    // Registered at runtime on the application itself, so the receiver gets these three actions
    // for as long as the process lives.
    this.registerReceiver(receiver, filter);
  }

  /**
   * 初始化Umeng SDK
   */
  public void initUmeng() {
    UMConfigure.setLogEnabled(true);
    // 预初始化操作，在正式调用初始化接口前，允许调用友盟提供的部分 API
    UMConfigure.preInit(this, AppUtils.getMetaData(this, "UMENG_APPKEY"),
        AppUtils.getMetaData(this, "UMENG_CHANNEL"));
    UMConfigure.setProcessEvent(true);
  }
}
