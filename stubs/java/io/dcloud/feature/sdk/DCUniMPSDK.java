/*
 * Stand-in for the uni-app SDK, which no package registry serves: the host that runs the mini-program.
 * startApp opens DCUniMPActivity, the mini-program's screen, which carries the JavaScript bridge.
 */
package io.dcloud.feature.sdk;

import android.content.Context;
import android.content.Intent;

public class DCUniMPSDK {
    public interface InitCallback {
        void onInitFinished(boolean finished);
    }

    private static final DCUniMPSDK instance = new DCUniMPSDK();
    private DCSDKInitConfig config;

    public static DCUniMPSDK getInstance() {
        return instance;
    }

    public void initialize(Context context, DCSDKInitConfig config, InitCallback callback) {
        this.config = config;
        if (callback != null) callback.onInitFinished(true);
    }

    public void startApp(Context context, String appId) throws Exception {
        if (config == null) throw new IllegalStateException("initialize() first");
        Intent intent = new Intent(context, DCUniMPActivity.class).putExtra(DCUniMPActivity.APP_ID, appId);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
