/*
 * Checks SoundModule through the same Phone.call bridge the other module tests use. It covers
 * playback through the module's SoundPool, volume kept across module instances, and the download
 * of the breath sounds into the cache. Private state is reached by reflection: the module instance
 * comes from the activity's modules map, and the pool from its soundPool field.
 */
package com.torsaza.ra.health.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.alibaba.fastjson.JSONObject;
import com.torsaza.ra.Phone;
import com.torsaza.ra.bean.audio.AudioInfo;
import com.torsaza.ra.dao.Db;
import com.torsaza.ra.health.R;

import io.dcloud.feature.sdk.DCUniMPActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundModuleTest {
    /**
     * The eight breath sounds that loadByLocal fetches, each from /getfile/audio/breath/ plus its
     * name. breath_ready.mp3 is the last entry, and the tests wait on it.
     */
    private static final String[] BREATH = {"breath_bg_2.mp3", "breath_in.mp3", "breath_out.mp3", "breath_tick.mp3",
            "breath_tick_twice.mp3", "breath_complete.mp3", "breath_prev.mp3", "breath_ready.mp3"};

    @Before
    public void setUp() throws Exception {
        Phone.start();
    }

    /**
     * Builds a new activity on each call, so each call below runs against its own modules map.
     */
    private static DCUniMPActivity newScreen() {
        return Robolectric.buildActivity(DCUniMPActivity.class).setup().get();
    }

    @Test
    public void loadPlayAndStop() throws Exception {
        DCUniMPActivity screen = newScreen();
        Phone.call(screen, "SoundModule", "load", "[]");
        Phone.call(screen, "SoundModule", "playBg", "[]");
        Phone.call(screen, "SoundModule", "playBreathIn", "[]");
        // Calling stopBg after the plays leaves the shadow's record of played resources intact, so
        // both sounds still count as played.
        Phone.call(screen, "SoundModule", "stopBg", "[]");
        // The pool is private to the module, so it is read through reflection to reach its shadow.
        Field pool = SoundModule.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        SoundPool soundPool = (SoundPool) pool.get(module(screen));
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.breath_bg_2));
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.breath_in));
        // breath_out was never requested, so it was not played.
        assertFalse(shadowOf(soundPool).wasResourcePlayed(R.raw.breath_out));
    }

    /**
     * Looks the module up by its registered name in the activity's private modules map.
     */
    private static Object module(DCUniMPActivity screen) throws Exception {
        Field modules = DCUniMPActivity.class.getDeclaredField("modules");
        modules.setAccessible(true);
        return ((java.util.Map<?, ?>) modules.get(screen)).get("SoundModule");
    }

    @Test
    public void volumeIsKeptForANewModule() throws Exception {
        // setVol and saveVol each run on a different new screen. Only the saved voice volume
        // reaches the later module.
        Phone.call(newScreen(), "SoundModule", "setVol", "[{volVoice:0.3,volBg:0.2}]");
        Phone.call(newScreen(), "SoundModule", "saveVol", "[{volVoice:0.4}]");
        DCUniMPActivity later = newScreen();
        Phone.call(later, "SoundModule", "load", "[]");
        JSONObject vol = (JSONObject) Phone.call(later, "SoundModule", "getVol", "[]")[0];
        // Voice reads 0.4 from saveVol, not 0.3 from setVol. Background reads 0.9 rather than the
        // unsaved 0.2.
        assertEquals(0.4f, vol.getFloatValue("volVoice"), 0.001);
        assertEquals(0.9f, vol.getFloatValue("volBg"), 0.001);
    }

    @Test
    public void loadByLocalDownloadsTheBreathSounds() throws Exception {
        // Each body is "sound of " plus the file name, so file contents and lengths show which
        // download landed in which file.
        for (String name : BREATH) Phone.answer("/getfile/audio/breath/" + name, "sound of " + name);
        Phone.call(newScreen(), "SoundModule", "loadByLocal", "[]");
        // The cache dir belongs to the application, so another new screen points at the same
        // breath_audio folder.
        File dir = new File(newScreen().getCacheDir(), "breath_audio");
        // Waiting until the file's length equals its body's length makes sure the file was written
        // completely.
        assertTrue(Phone.waitFor(() -> new File(dir, "breath_ready.mp3").length() == "sound of breath_ready.mp3".length()));
        assertEquals("sound of breath_in.mp3", new String(Files.readAllBytes(new File(dir, "breath_in.mp3").toPath())));
        // Every file gets a row whose filePath is the absolute path of its name inside
        // breath_audio.
        List<AudioInfo> stored = Phone.io(() -> Db.$().audioDao().all());
        assertEquals(BREATH.length, stored.size());
        assertEquals(new File(dir, stored.get(0).getName()).getAbsolutePath(), stored.get(0).getFilePath());
    }

    @Test
    public void aFailedDownloadIsFetchedAgainByTheNextLoad() throws Exception {
        Phone.serialIo();
        for (String name : BREATH) Phone.answer("/getfile/audio/breath/" + name, "sound of " + name);
        // Phone.answers maps paths to canned replies; removing one entry makes that single
        // download fail.
        Phone.answers.remove("/getfile/audio/breath/breath_in.mp3");
        Phone.call(newScreen(), "SoundModule", "loadByLocal", "[]");
        File dir = new File(newScreen().getCacheDir(), "breath_audio");
        assertTrue(Phone.waitFor(() -> new File(dir, "breath_ready.mp3").length() > 0));
        // The test uses this empty Phone.io call to wait for the failed download before the file
        // and error checks.
        Phone.io(() -> { });
        // The failed file leaves nothing on disk, not even an empty file, and adds no error.
        assertFalse(new File(dir, "breath_in.mp3").exists());
        assertEquals("[]", Phone.errors.toString());

        Phone.answer("/getfile/audio/breath/breath_in.mp3", "sound of breath_in.mp3");
        // With the reply now registered, the next loadByLocal fetches breath_in.mp3 in full.
        Phone.call(newScreen(), "SoundModule", "loadByLocal", "[]");
        assertTrue(Phone.waitFor(() -> new File(dir, "breath_in.mp3").length() == "sound of breath_in.mp3".length()));
    }
}
