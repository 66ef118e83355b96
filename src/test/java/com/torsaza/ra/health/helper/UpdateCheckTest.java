/*
 * Runs MainActivity's update check against canned server replies. A newer version is offered in an
 * UpdateDialog, downloaded into the cache and not installed. A missing reply, or a missing file,
 * changes nothing and records no error. Each test stores allow_policy and a Token pair before
 * building MainActivity, and both match the version request by the token it carries.
 */
package com.torsaza.ra.health.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.torsaza.ra.Phone;
import com.torsaza.ra.bean.Pair;
import com.torsaza.ra.dao.Db;
import com.torsaza.ra.health.utils.SPUtils;
import com.torsaza.ra.health.view.UpdateDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Test
    public void aNewerVersionIsOfferedDownloadedAndStopsAtTheSignatureCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.start();
        // Version 104 is above the app's 103, so the check offers it and shows the description as
        // the dialog text.
        Phone.answer("/apiCommon/basesys/version", "{\"code\":\"0\",\"data\":{\"version\":104,"
                + "\"filepath\":\"http://download.example/app/ra-1.0.4.apk\",\"description\":\"新功能\"}}");
        // This body is not a signed package; it downloads, but no install activity follows.
        Phone.answer("/app/ra-1.0.4.apk", "not a signed package");
        SPUtils.getInstance().put("allow_policy", true);
        // Install permission is granted, so the missing install below cannot be put down to a
        // lacking permission.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Phone.io(() -> Db.$().pairDao().put(new Pair("Token", "t-1")));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog));
        // The request log records the method, the path with its query, and the stored token.
        assertTrue(Phone.requests.contains("GET /apiCommon/basesys/version?about_key=2 token=t-1 "));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新功能", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        shadowOf(activity).clearNextStartedActivities();
        dialog.findViewById(R.id.tv_update).performClick();

        // A one-slot array lets the lambda hand the file it finds out to the test.
        File[] apk = new File[1];
        // Waits for exactly one .apk in the cache whose length matches the canned body.
        assertTrue(Phone.waitFor(() -> {
            File[] apks = activity.getCacheDir().listFiles((dir, name) -> name.endsWith(".apk"));
            apk[0] = apks.length == 1 ? apks[0] : null;
            return apk[0] != null && apk[0].length() == "not a signed package".length();
        }));
        // The sleep and the extra wait give any install step time to start an activity before the
        // null check.
        Thread.sleep(200);
        Phone.waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedCheckOrDownloadChangesNothing() throws Exception {
        Phone.start();
        Phone.serialIo();
        SPUtils.getInstance().put("allow_policy", true);
        Phone.io(() -> Db.$().pairDao().put(new Pair("Token", "t-1")));
        // No version reply is registered yet, so this first check fails after its request is sent.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Phone.waitFor(() -> Phone.requests.contains("GET /apiCommon/basesys/version?about_key=2 token=t-1 ")));
        // Waits for the failed check to finish before the reply is registered.
        Phone.io(() -> { });

        Phone.answer("/apiCommon/basesys/version", "{\"code\":\"0\",\"data\":{\"version\":104,"
                + "\"filepath\":\"http://download.example/app/gone.apk\",\"description\":\"新功能\"}}");
        // A second MainActivity runs the check again, now answered, and offers gone.apk, which has
        // no reply and so fails to download.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Phone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_update).performClick();
        Phone.io(() -> { });
        assertTrue(Phone.requests.stream().anyMatch(r -> r.startsWith("GET /app/gone.apk")));
        // Neither the failed check nor the failed download leaves an error in Phone.errors.
        assertEquals("[]", Phone.errors.toString());
    }
}
