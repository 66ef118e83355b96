/*
 * A Robolectric test that drives the app the way a user would. It launches the launcher activity,
 * accepts the privacy dialog and the background prompt if they appear, grants permissions, taps
 * the start button and builds the mini-program screen that the tap opens. It then replays optional
 * bridge calls from a JSON file named by -Dcalls, and keeps the app running for -Dseconds (30 by
 * default) while creating any services it starts. showNews prints each new dialog, toast,
 * notification and AudioPlayer log; the shown set and two counters keep anything from printing
 * twice.
 */
package com.torsaza.ra;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.providers.calendar.CalendarProvider;

import io.dcloud.feature.sdk.DCUniMPActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app as the phone would, on Robolectric, and prints what it shows.
 * mvn -q test -Dtest=RunApp -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT [-Dcalls=FILE] [-Dseconds=N]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the printed Dialog objects and the "id@postTime" keys of printed notifications.
     */
    private final Set<Object> shown = new HashSet<>();
    /**
     * Index in ShadowLog's list of the first log not yet examined.
     */
    private int logsSeen;
    /**
     * Toast count at the last print; a higher count means a newer toast.
     */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
        // Every media source reports a 300 ms duration and no preparation delay, so the shadow
        // MediaPlayer accepts any sound without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launch intent's component, so the test follows whatever
        // activity the manifest marks as launcher. setup runs create, start, resume and visible.
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        show("screen", main.getWindow().getDecorView());
        showNews();

        // The privacy dialog is recognised by containing a view with id tv_accept; if none is
        // showing, both prompts are skipped.
        Dialog privacy = find("tv_accept");
        if (privacy != null) {
            System.out.println("> accept the privacy policy");
            privacy.findViewById(id("tv_accept")).performClick();
            showNews();
            // The dialog opened last, which is clicked only if it is a platform
            // android.app.AlertDialog.
            Dialog backRun = ShadowDialog.getLatestDialog();
            if (backRun instanceof android.app.AlertDialog) {
                System.out.println("> allow running in the background");
                ((android.app.AlertDialog) backRun).getButton(Dialog.BUTTON_POSITIVE).performClick();
                showNews();
            }
        }
        startServices();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        // A fixed pause that lets work on other threads progress before the tap.
        Thread.sleep(3000);
        System.out.println("> tap start");
        // The button is found by its exact visible text; if no TextView shows it, findText returns
        // null and the click throws.
        findText(main.getWindow().getDecorView(), "开始使用").performClick();
        // Idles the main looper for at most 10 s until the tap has started an activity. peek
        // leaves the intent queued for the next line to take.
        Phone.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The recorded intent is built into a real activity here, because the shadow application
        // only records starts.
        DCUniMPActivity miniProgram = Robolectric.buildActivity(DCUniMPActivity.class, opened).setup().get();
        show("mini-program", miniProgram.getWindow().getDecorView());

        String calls = System.getProperty("calls");
        if (calls != null) {
            // The file is a JSON array of objects with module, method and optional args, e.g.
            // {"module":"m","method":"f","args":[1]}.
            for (Object item : JSONArray.parseArray(new String(Files.readAllBytes(Paths.get(calls)), "UTF-8"))) {
                JSONObject call = (JSONObject) item;
                // A missing args becomes an empty list, so that call prints as m.f[].
                String args = call.getJSONArray("args") == null ? "[]" : call.getJSONArray("args").toJSONString();
                // answer[0] is the method's return value and answer[1] what it passed to its
                // callback, or null when it passed nothing.
                Object[] answer = Phone.call(miniProgram, call.getString("module"), call.getString("method"), args);
                System.out.println("call " + call.getString("module") + "." + call.getString("method") + args
                        + " -> " + answer[0] + (answer[1] == null ? "" : ", callback " + answer[1]));
                showNews();
            }
        }
        // seconds defaults to 30; e.g. -Dseconds=5 keeps the loop going for 5000 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 30);
        while (System.currentTimeMillis() < end) {
            // With an always-true condition, waitFor just idles the main looper once, running the
            // work posted to it.
            Phone.waitFor(() -> true);
            // Picks up the services the app started since the last pass.
            startServices();
            showNews();
            Thread.sleep(200);
        }
    }

    /** Creates each service the app started, as Android would. */
    private void startServices() throws Exception {
        // Drains the queue of started-service intents; each call removes one, so each start
        // creates a service once.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            System.out.println("service " + intent.getComponent().getShortClassName() + " started");
            // startCommand(0, 1) runs onStartCommand with no flags and start id 1, as on a first
            // start.
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
        }
    }

    /** Prints dialogs, toasts, notifications and sounds that have come since the last call. */
    private void showNews() {
        // A dialog prints once, the first time it is found showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shown.add(dialog)) show("dialog", dialog.getWindow().getDecorView());
        }
        // ShadowToast gives only the latest text, so several toasts between two calls print as one
        // line holding the newest.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification notice : shadowOf(notices).getActiveNotifications()) {
            // The key id@postTime prints a notification once, and again if it is re-posted later
            // with the same id.
            if (!shown.add(notice.getId() + "@" + notice.getPostTime())) continue;
            android.app.Notification n = notice.getNotification();
            List<String> texts = new ArrayList<>();
            // A custom content view is inflated into a throwaway FrameLayout so that its visible
            // texts can be collected; other notifications print only their title.
            if (n.contentView != null) texts(n.contentView.apply(app, new FrameLayout(app)), texts);
            System.out.println("notification " + notice.getId() + ": " + n.extras.getCharSequence("android.title") + " " + texts);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // logsSeen carries over between calls, so each log line is examined once.
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem log = logs.get(logsSeen);
            // Only lines tagged AudioPlayer print, and this is how played sounds appear in the
            // output.
            if (log.tag.equals("AudioPlayer")) System.out.println("sound: " + log.msg);
        }
    }

    private void show(String what, View view) {
        List<String> texts = new ArrayList<>();
        texts(view, texts);
        System.out.println(what + ": " + String.join(" | ", texts));
    }

    private static void texts(View view, List<String> out) {
        // Hidden subtrees are skipped whole and empty TextViews are left out; the depth-first walk
        // lists texts in view-tree order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static View findText(View view, String text) {
        // contentEquals compares the characters whatever the CharSequence type, so a styled label
        // still matches its plain text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Resolves an id by name at run time, giving 0 when the app has no such id.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * Returns the first showing dialog that contains the named view, or null.
     */
    private Dialog find(String viewName) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id(viewName)) != null) return dialog;
        }
        return null;
    }
}
