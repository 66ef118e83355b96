/*
 * Runs the app's entry screen: it shows the version name, holds back third-party setup until the
 * privacy policy is accepted, starts the background helper and checks for an update. The update
 * path only runs when a non-empty Token is stored. It shows a dialog, downloads the APK into the
 * cache directory on an IO thread while updating a progress notification, then calls
 * requestInstall. apkFile, notifyMgr and notifyBuilder are shared along that path:
 * downloadNewVersion sets the file, createDownloadNotification sets the notification objects
 * before progress arrives, and installApk does nothing until a downloaded file passes the
 * signature check.
 */
package com.torsaza.ra.health.helper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.permissionx.guolindev.PermissionX;
import com.umeng.commonsdk.UMConfigure;
import com.torsaza.ra.bean.AppVersion;
import com.torsaza.ra.bean.Pair;
import com.torsaza.ra.dao.Db;
import com.torsaza.ra.health.bridge.SoundModule;
import com.torsaza.ra.health.deamon.Deamon;
import com.torsaza.ra.health.receiver.AlarmReceiver;
import com.torsaza.ra.health.utils.AppUtils;
import com.torsaza.ra.health.utils.FileUtils;
import com.torsaza.ra.health.utils.KLog;
import com.torsaza.ra.health.utils.SPUtils;
import com.torsaza.ra.health.view.PrivacyDialog;
import com.torsaza.ra.health.view.UpdateDialog;
import com.torsaza.ra.net.Net;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MainActivity extends AppCompatActivity {

    /**
     * Channel and group ids used by createDownloadNotification; on API 26+ the progress
     * notification is posted to this channel.
     */
    private static final String CHANNEL_ID = "ra_drug_remind_update";
    private static final String GROUP_ID = "ra_drug_remind_group";
    private AlarmReceiver alarmReceiver = null;
    /**
     * Set once in onCreate; navigateToUniApp measures its 3000 ms loading window from this moment.
     */
    private long lastTime = 0;
    /**
     * Stays null until downloadNewVersion runs, so any install attempt made earlier returns at
     * once.
     */
    private File apkFile = null;
    private SoundModule soundModule;
    /**
     * One id is shared by the initial, progress and cancel calls, so each update replaces the same
     * notification.
     */
    private int updateNotificationId = 1512;
    private NotificationManager notifyMgr = null;
    private NotificationCompat.Builder notifyBuilder = null;
    private TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        lastTime = System.currentTimeMillis();

        tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText(AppUtils.getVersionName(this));

        // Third-party setup runs before the mini-program SDK init and the daemon start.
        checkThirdInit();
        App.ins().initUniApp();
        Deamon.startDeamon(this);

        // With apkFile still null this call only asks for install permission on API 26+;
        // installApk returns at once.
        requestInstall();
        checkAppVersion();

    }

    private void checkThirdInit() {
        // The flag is written only by the privacy dialog's accept handler, so a first launch
        // always takes the dialog branch.
        if (SPUtils.getInstance().getBoolean("allow_policy", false)) {
            checkUmengInit();
            checkJpushInit();
            // Only the allow callback acts, by asking for the whitelist; refusal leaves things as
            // they are.
            Deamon.allowBackRun(this, new Deamon.Event() {
                @Override
                public void allow() {
                    Deamon.reqWhiteListAllow();
                }

                @Override
                public void refuse() {
                }
            });
        } else {
            showPolicyDialog();
        }
    }


    private void checkJpushInit() {
    }

    private void checkUmengInit() {

        // The isInit guard keeps a second pass through checkThirdInit from initializing again.
        if (UMConfigure.isInit) {
            return;
        }
        UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    public void startUniApp(View view) {

        List<String> permissions = Arrays.asList(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR, Manifest.permission.CAMERA);
        // The request callback ignores allGranted, so the mini-program opens even when some
        // permissions are denied.
        PermissionX.init(this).permissions(permissions)
                .onExplainRequestReason((scope, deniedList) -> scope.showRequestReasonDialog(deniedList, "服药时间提醒需要您同意以下权限才能正常使用", "确定"))
                .onForwardToSettings((scope, deniedList) -> scope.showForwardToSettingsDialog(deniedList, "您需要去应用程序设置当中手动开启权限", "确定"))
                .request((allGranted, grantedList, deniedList) -> {
                    navigateToUniApp();
                });
    }


    public void testSound(View view) {
    }

    private void checkAppVersion() {
        // Reads the stored Token off the main thread and emits true when it is missing or empty.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Pair pair = Db.$().pairDao().get("Token");
                if (pair == null) {
                    subscriber.onNext(true);
                    return;
                }

                subscriber.onNext(TextUtils.isEmpty(pair.getContent()));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            // true means no usable token, so the update check is skipped entirely.
            if (res) return;
            checkAppUpdate();
        });
    }

    private void navigateToUniApp() {


        long now = System.currentTimeMillis();
        // Example: a tap 2500 ms after onCreate only shows the loading toast; one at 3500 ms opens
        // the app.
        if (now - lastTime < 3000) {
            Toast.makeText(this, "正在加载资源...", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            DCUniMPSDK.getInstance().startApp(this, "__UNI__BDB3597");
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the SDK is initialized again and nothing opens; the user has to tap
            // again.
            App.ins().initUniApp();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 5394 is the request code used for the unknown-sources settings screen. Returning from it
        // retries the install, and installApk repeats its own checks.
        if (requestCode == 5394) {
            installApk();
        }
    }

    private void checkAppUpdate() {
        Net.$().remind().checkUpdate("2").subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(rsp -> {
            KLog.d("version check", rsp);
            // Only response code "0" counts as success; any other code ends the check quietly.
            if (!"0".equals(rsp.getCode())) {
                return;
            }

            AppVersion data = rsp.getData();
            int currVersionCode = AppUtils.getVersionCode(getApplication());
            String url = data.getFilepath();

            // An update is offered only when the server version code is strictly greater than the
            // installed one and a download path is present.
            if (data.getVersion() > currVersionCode && !TextUtils.isEmpty(url)) {
                // The subscriber runs on an IO thread, so the dialog has to be posted to the UI
                // thread.
                runOnUiThread(() -> {
                    UpdateDialog dialog = new UpdateDialog(this);
                    dialog.setContent(data.getDescription());
                    dialog.setEvent(() -> {
                        Toast.makeText(this, "开始下载更新包，可在通知栏查看下载进度", Toast.LENGTH_LONG).show();
                        downloadNewVersion(url);
                    });
                    dialog.show();
                });
            }
        }, Throwable::printStackTrace);
    }

    private void showPolicyDialog() {
        // Guards repeat calls: once the policy is accepted no dialog is shown.
        if (SPUtils.getInstance().getBoolean("allow_policy", false)) return;

        PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setEvent(new PrivacyDialog.Event() {
            @Override
            public void onAccept() {
                // The flag is saved before checkThirdInit runs, so that call takes the setup
                // branch instead of showing this dialog again.
                SPUtils.getInstance().put("allow_policy", true);
                checkThirdInit();
            }

            @Override
            public void onLinkAgreement() {
                WebAty.open(MainActivity.this, "http://api.vendor.example/getfile/user_agreement.html");
            }

            @Override
            public void onLinkPolicy() {
                WebAty.open(MainActivity.this, "http://api.vendor.example/getfile/privacy_policy.html");
            }
        });

        dialog.show();

    }

    private void downloadNewVersion(String url) {
        // The name uses whole seconds: a clock of 1234567890123 ms gives 1234567890.apk.
        long timeStamp = System.currentTimeMillis() / 1000;

        String apkName = timeStamp + ".apk";
        apkFile = new File(getCacheDir(), apkName);
        //删除之前的包
        FileUtils.delete(getCacheDir(), ".apk");
        try {
            // The new file is created after the cache cleanup.
            apkFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The notification must exist before the download starts, because flushApkProgress updates
        // notifyBuilder.
        createDownloadNotification();
        Net.$().remind().downloadApk(url).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(body -> {
            long total = body.contentLength();
            try (InputStream inputStream = body.byteStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(apkFile)) {

                byte[] buffer = new byte[1024];
                long progress = 0;
                int lastReadLen = 0;
                // Each 1024-byte chunk is written before progress is reported, so the file length
                // seen in flushApkProgress already includes it.
                while ((lastReadLen = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, lastReadLen);
                    progress += lastReadLen;
                    flushApkProgress(progress, total);
                }
                // 长度未知(-1)时，读完即完成
                if (total < 0) flushApkProgress(progress, progress);
            }

        }, Throwable::printStackTrace);
    }

    private void flushApkProgress(long prog, long total) {
        KLog.d("${prog},${total}", prog + "," + total);
        // Integer percent: 512000 of 1024000 bytes gives 50.
        int progress = (int) (prog * 100 / total);
        // prog*100/total reaches 100 only once prog reaches total, so this branch marks the end of
        // the download.
        if (prog == total || progress == 100) {
            // 进度条消失，通知重新安装
            if (apkFile.length() != total) return;
            if (notifyMgr != null) {
                notifyMgr.cancel(updateNotificationId);
            }

            // This runs on the download thread, which is why requestInstall posts its dialog
            // through runOnUiThread.
            requestInstall();
            return;
        }

        if (notifyBuilder != null && notifyMgr != null) {
            notifyBuilder.setProgress(100, progress, false);
            notifyMgr.notify(updateNotificationId, notifyBuilder.build());
        }
    }

    /**
     * 检查并请求安装权限
     */
    private void requestInstall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without permission a dialog is shown and the install is deferred to
            // onActivityResult.
            if (!getPackageManager().canRequestPackageInstalls()) {
                runOnUiThread(() -> {
                    new AlertDialog.Builder(MainActivity.this).setTitle("授权安装").setMessage("这是个版本更新权限，如果不打开，以后新版本不会自动更新，新功能也无法使用。是否去设置中开启权限？").setPositiveButton("是", (dialog, which) -> {
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        //注意这个是8.0新API
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        startActivityForResult(intent, 5394);
                    }).setNegativeButton("否", (dialog, which) -> {
                    }).create().show();
                });
                return;
            }

        }

        installApk();
    }

    private void installApk() {
        if (apkFile == null) return;
        // The package name and signatures must match the running app, or no installer is launched.
        if (!isSignedAsInstalledApp(apkFile)) return;

        Intent intent = new Intent();
        //执行动作
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //authority 需与清单文件中配置的 authorities 一致
            Uri contentUri = FileProvider.getUriForFile(App.ins(), getPackageName() + ".fileprovider", apkFile);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }

        startActivity(intent);
    }

    private boolean isSignedAsInstalledApp(File file) {
        PackageManager pm = getPackageManager();
        // Reads the package name and signatures from the downloaded archive. A null result or no
        // signatures rejects it.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) return false;
            // Both sides become sets, so the match ignores order and duplicates but needs the same
            // members.
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void createDownloadNotification() {
        notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a notification needs a registered channel, so the group and channel are
        // created before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup group = new NotificationChannelGroup(GROUP_ID, "版本更新");
            notifyMgr.createNotificationChannelGroup(group);

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup(GROUP_ID);
            channel.enableLights(true);
            channel.enableVibration(true);
            notifyMgr.createNotificationChannel(channel);
        }

        notifyBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setProgress(100, 0, false)
                .setContentTitle("下载更新")
                .setContentText("正在下载")
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(8);

        notifyMgr.notify(updateNotificationId, notifyBuilder.build());
    }

    private void checkNotificationSetting() {
        // A yes answer opens the notification settings, and no does nothing.
        new AlertDialog.Builder(this).setTitle("开启横幅通知").setMessage("开启横幅通知后，服药提醒将会悬停屏幕上方，提醒更及时。是否立即开启").setPositiveButton("是", (dialog, which) -> {

            openNotifySetting();

        }).setNegativeButton("否", ((dialog, which) -> {

        })).create().show();
    }

    private void openNotifySetting() {
        Intent intent = new Intent();
        try {
            // On API 26+ the system app-notification settings screen is targeted by package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //这种方案适用于 API21——25，即 5.0——7.1 之间的版本可以使用
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            }
        } catch (Exception e) {
            //其它低版本或者异常情况，走该节点。进入APP设置界面
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.putExtra("package", getPackageName());
        }

        startActivity(intent);
    }
}
