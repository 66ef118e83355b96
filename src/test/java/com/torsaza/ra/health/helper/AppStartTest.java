/*
 * Starts the app under Robolectric and checks MainActivity's start-up: the registered bridge
 * modules, the version label, the services and job it starts, the screen-off receiver, the privacy
 * dialog and the start button. MainActivity is built fresh in each test. ShadowApplication's
 * queues of started services and activities are drained or cleared, so each check reads the
 * intents produced by the step just before it.
 */
package com.torsaza.ra.health.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.weex.WXSDKEngine;
import com.torsaza.ra.Phone;
import com.torsaza.ra.dao.Db;
import com.torsaza.ra.health.bridge.DrugModule;
import com.torsaza.ra.health.bridge.SoundModule;
import com.torsaza.ra.health.deamon.LiveService;
import com.torsaza.ra.health.deamon.SinglePixAty;
import com.torsaza.ra.health.service.AlarmService;
import com.torsaza.ra.health.utils.SPUtils;
import com.torsaza.ra.health.view.PrivacyDialog;
import com.umeng.commonsdk.UMConfigure;

import io.dcloud.feature.sdk.DCUniMPActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's clock is Robolectric's, so the test can let the 3 s start delay pass. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torsaza.ra.health.helper")
public class AppStartTest {
    /**
     * The same Application that MainActivity runs in, so its shadow sees the services, broadcasts
     * and activities that get started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    @Test
    public void appStartsAndMainActivityShowsVersion() {
        // The modules are already registered with WXSDKEngine before any activity is built.
        assertEquals(DrugModule.class, WXSDKEngine.getModule("DrugModule"));
        assertEquals(SoundModule.class, WXSDKEngine.getModule("SoundModule"));
        assertNotNull(Db.$());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The label shows the same version name that the DrugModule test reads, 1.0.3.
        assertEquals("1.0.3", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void mainActivityStartsTheDaemonAndTheScreenReceiver() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowApplication shadowApp = shadowOf(app);
        List<String> services = new ArrayList<>();
        // Drains the queue of started services; getNextStartedService returns null once the queue
        // is empty.
        for (Intent i = shadowApp.getNextStartedService(); i != null; i = shadowApp.getNextStartedService()) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(AlarmService.class.getName()));
        assertTrue(services.contains(LiveService.class.getName()));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A pending job with id 1808 shows that start-up scheduled its job.
        assertNotNull(jobs.getPendingJob(1808));

        // Screen off makes the receiver open SinglePixAty, and screen on then finishes that
        // activity.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The always-true waitFor passes at once. The test relies on this pass to let the
        // broadcast be handled before it reads the result.
        Phone.waitFor(() -> true);
        Intent opened = shadowApp.getNextStartedActivity();
        assertEquals(SinglePixAty.class.getName(), opened.getComponent().getClassName());
        // Built from the intent that was actually started, so it is the instance the receiver
        // opened.
        SinglePixAty pix = Robolectric.buildActivity(SinglePixAty.class, opened).setup().get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Phone.waitFor(() -> true);
        assertTrue(pix.isFinishing());
    }

    @Test
    public void privacyDialogLinksAndAccept() {
        // Reset here so the later check shows that accepting the dialog is what sets isInit.
        UMConfigure.isInit = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = null;
        // Other dialogs may also be showing, so the PrivacyDialog is picked out of all shown ones.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof PrivacyDialog) dialog = shown;
        }
        assertNotNull(dialog);
        ShadowApplication shadowApp = shadowOf(app);
        // Cleared so that the next started activity is the one the link click opens.
        shadowApp.clearNextStartedActivities();
        // Each link opens WebAty with a url extra that ends in its page's file name.
        dialog.findViewById(R.id.tv_user_agreement).performClick();
        Intent web = shadowApp.getNextStartedActivity();
        assertEquals(WebAty.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("user_agreement.html"));
        dialog.findViewById(R.id.tv_privacy_policy).performClick();
        assertTrue(shadowApp.getNextStartedActivity().getStringExtra("url").endsWith("privacy_policy.html"));

        // Accepting stores allow_policy in SPUtils and sets UMConfigure.isInit.
        dialog.findViewById(R.id.tv_accept).performClick();
        assertTrue(SPUtils.getInstance().getBoolean("allow_policy", false));
        assertTrue(UMConfigure.isInit);
        // Then the app asks to run in the background; allowing asks for the battery exemption.
        AlertDialog backRun = (AlertDialog) ShadowDialog.getLatestDialog();
        backRun.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.waitFor(() -> true);
        List<String> opened = new ArrayList<>();
        // Both settings screens follow the allow tap, so every started intent is collected and the
        // list is checked by action.
        for (Intent i = shadowApp.getNextStartedActivity(); i != null; i = shadowApp.getNextStartedActivity()) {
            opened.add(i.getAction());
        }
        assertTrue(opened.toString(), opened.contains(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
        assertTrue(opened.contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
    }

    @Test
    public void startTappedEarlyShowsLoadingThenOpensTheMiniProgram() {
        // The permissions and the stored allow_policy are set up front, so the test can go
        // straight to the start button.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR,
                Manifest.permission.CAMERA);
        SPUtils.getInstance().put("allow_policy", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start button is the second child of the content root, so this index ties the test to
        // that layout.
        ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Tapped before the 3 s start delay has passed, the button shows the loading toast.
        screen.getChildAt(1).performClick();
        assertEquals("正在加载资源...", ShadowToast.getTextOfLatestToast());

        // Moving the shadow clock forward 3 s lets the same tap open the mini program.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // Cleared so the check sees the activity this tap starts rather than any earlier one.
        shadowOf(activity).clearNextStartedActivities();
        screen.getChildAt(1).performClick();
        Phone.waitFor(() -> true);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DCUniMPActivity.class.getName(), next.getComponent().getClassName());
    }
}
