/*
 * Downloads an APK from a URL into the app's cache directory, shows progress in a notification and
 * then launches the system installer. start clears old .apk files, creates a fresh file, posts the
 * notification and subscribes to the download on an IO thread. Each written chunk goes to
 * flushApkProgress, which updates the progress bar. Once the byte count reaches the expected total
 * and the file length matches, it cancels the notification and calls installApk. The file,
 * notification manager and builder are fields shared by these steps.
 */
package com.torsaza.ra.health.utils;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.torsaza.ra.health.R;
import com.torsaza.ra.health.helper.App;
import com.torsaza.ra.net.Net;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UpdateVersion {

    private static final String CHANNEL_ID = "ra_drug_remind_update";

    private static final String GROUP_ID = "ra_drug_remind_group" ;

    private Context ctx;

    private String appUrl;

    private int updateNotificationId = 1512;

    private NotificationManager notifyMgr = null;

    private NotificationCompat.Builder notifyBuilder = null;

    private File apkFile = null;

    public UpdateVersion(Context context, String appUrl) {
        this.ctx = context;
        this.appUrl = appUrl;
    }

    public void start(){

        // The name comes from whole seconds since the epoch, so two starts within the same second
        // would use the same file name.
        final String filename = String.valueOf(System.currentTimeMillis() / 1000) + ".apk";
        this.apkFile = new File(this.ctx.getCacheDir(), filename);
        // The cache is cleared before createNewFile, so the new empty file is not removed along
        // with the old ones.
        FileUtils.delete(this.ctx.getCacheDir(),".apk");
        try {
            this.apkFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 通知栏下载进度
        createDownloadNotification();
        // 下载管理 - 下载apk文件并写入文件系统
        Net.$().remind().downloadApk(this.appUrl)
                .subscribeOn(Schedulers.io())
                .subscribe(responseBody -> {
                    // contentLength is -1 when the server sends no length; the line after the loop
                    // handles that case.
                    long contentLength = responseBody.contentLength();
                    try (InputStream inputStream = responseBody.byteStream();
                         FileOutputStream outputStream = new FileOutputStream(this.apkFile)) {

                        byte[] buffer = new byte[1024];
                        int len = 0;
                        long total = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, len);
                            total += len;
                            // FileOutputStream writes without buffering, so apkFile.length()
                            // checked in flushApkProgress already counts these bytes. Installation
                            // can therefore start from inside this loop.
                            flushApkProgress(total, contentLength);
                        }
                        // 长度未知(-1)时，读完即完成
                        if (contentLength < 0) flushApkProgress(total, total);
                    }
                }, Throwable::printStackTrace);
    }

    private void createDownloadNotification() {
        this.notifyMgr = (NotificationManager) this.ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 a notification only shows if its channel exists; recreating an existing
        // channel is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannelGroup group = new NotificationChannelGroup(GROUP_ID,"版本更新");
            this.notifyMgr.createNotificationChannelGroup(group);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup(GROUP_ID);
            channel.enableLights(true);
            channel.enableVibration(true);
            this.notifyMgr.createNotificationChannel(channel);
        }

        // setOnlyAlertOnce keeps the repeated notify calls for progress from alerting again on
        // each update.
        this.notifyBuilder = new NotificationCompat.Builder(this.ctx, CHANNEL_ID).
                setSmallIcon(R.mipmap.ic_launcher).
                setProgress(100, 0, false).
                setContentTitle("下载更新").
                setContentText("正在下载").
                setOnlyAlertOnce(true).
                setWhen(System.currentTimeMillis()).
                setDefaults(8);

        // The same id is reused for every progress update and for the final cancel, so all of them
        // replace one notification.
        this.notifyMgr.notify(this.updateNotificationId, this.notifyBuilder.build());
    }

    private void flushApkProgress(long prog, long total) {
        KLog.d("${prog},${total}", prog+","+total);
        // For example, 512000 of 1024000 bytes gives 50. Because of integer division the value
        // reaches 100 only once prog reaches total.
        int progInt = (int) (prog * 100 / total);
        if (prog == total || progInt == 100) {
            // If the file size on disk differs from the expected total, the method returns without
            // installing or updating the notification.
            if (this.apkFile.length() != total){
                return;
            }
            // do complete
            if (this.notifyMgr != null) {
                this.notifyMgr.cancel(this.updateNotificationId);
            }
            installApk();
            return;
        }

        if (this.notifyBuilder != null && this.notifyMgr != null){
            this.notifyBuilder.setProgress(100, progInt, false);
            this.notifyMgr.notify(this.updateNotificationId, this.notifyBuilder.build());
        }


    }

    private void installApk() {
        if (this.apkFile == null){
            return;
        }

        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because ctx may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri =FileProvider.getUriForFile(App.ins(), this.ctx.getPackageName() + ".fileprovider", this.apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(this.apkFile), "application/vnd.android.package-archive");
        }
        this.ctx.startActivity(intent);
    }

}
