/*
 * Plays the breathing-exercise sound cues for the uniapp page through one SoundPool of at most
 * four streams. load creates the pool, which also restores saved volumes, then loads the bundled
 * raw sounds and keeps each returned sound id in a res field. The play methods use those ids and
 * store each returned stream id in a matching stream field, so the same cue can be stopped or
 * restarted. loadByLocal separately keeps a table of downloadable audio files and fetches missing
 * ones into the cache directory. SoundVol holds the volumes; setVol or saveVol replaces it and
 * saves it in shared preferences.
 */
package com.torsaza.ra.health.bridge;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.torsaza.ra.bean.audio.AudioInfo;
import com.torsaza.ra.dao.Db;
import com.torsaza.ra.health.R;
import com.torsaza.ra.health.helper.App;
import com.torsaza.ra.health.utils.KLog;
import com.torsaza.ra.health.utils.SPUtils;
import com.torsaza.ra.net.Net;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 音效
 */
public class SoundModule extends UniModule {

    /**
     * Null until initSoundPool runs and again after release; the play and stop methods call it
     * directly, so load has to come first.
     */
    private SoundPool soundPool;

    /**
     * Sound ids returned by SoundPool.load, used to start each cue.
     */
    private int resBg;      // 背景
    private int resIn;      // 吸气
    private int resHold;      // 保持气气
    private int resOut;     // 呼气
    private int resTick;    // 滴答
    private int resTickTwice;        // 咚咚
    private int resBreathComplete;   // 一次完成
    private int resBreathPrev;       // 准备
    private int resBreathReady;

    /**
     * Stream ids of the latest playback of each cue. They start at 0, which matches no stream, so
     * the first stop call has no effect.
     */
    private int streamBg;   // 背景
    private int streamIn;   // 吸气
    private int streamHold;   // 保持
    private int streamOut;  // 呼气
    private int streamTick; // 滴答
    private int streamTickTwice;      // 咚咚
    private int streamComplete;   // 一次完成
    private int streamPrev;       // 准备
    private int streamReady;

    private SoundVol soundVol = new SoundVol();
    private List<AudioInfo> allAudios;

    private void initSoundPool() {
        // Returning early makes repeated load calls reuse one pool, so saved volumes are read only
        // once, when the pool is first made.
        if (soundPool != null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // new
            SoundPool.Builder builder = new SoundPool.Builder();
            // Four streams at most; SoundPool stops the lowest-priority stream when a play would
            // exceed that.
            builder.setMaxStreams(4);
            AudioAttributes.Builder attributeBuilder = new AudioAttributes.Builder();
            attributeBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attributeBuilder.build());
            soundPool = builder.build();
        } else {
            // old
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        }

        loadVol();
    }

    // 加载 res 的 音频文件，
    private void loadRaw(Context context) {
        // Does nothing if the pool was never created. SoundPool loads asynchronously, so a cue
        // played before its load finishes may stay silent.
        if (soundPool == null) return;
        resBg = soundPool.load(context, R.raw.breath_bg_2, 1);
        resIn = soundPool.load(context, R.raw.breath_in, 1);
        resOut = soundPool.load(context, R.raw.breath_out, 1);
        resHold = soundPool.load(context, R.raw.breath_hold, 1);
        resTick = soundPool.load(context, R.raw.breath_tick, 1);
        resTickTwice = soundPool.load(context, R.raw.breath_tick_twice, 1);
        resBreathComplete = soundPool.load(context, R.raw.breath_complete, 1);
        resBreathPrev = soundPool.load(context, R.raw.breath_prev, 1);
        resBreathReady = soundPool.load(context, R.raw.breath_ready, 1);
    }

    @UniJSMethod
    public void loadByLocal() {
        initSoundPool();
        // Runs on an IO thread: the database read, seeding and download requests all happen there,
        // and the main-thread subscriber ignores the result.
        Observable.create((Observable.OnSubscribe<Boolean>) subscriber -> {
            allAudios = Db.$().audioDao().all();
            // An empty table is seeded with one record per listed file name and its download URL.
            // Later calls find these records and only download those still without a file path.
            if (allAudios == null || allAudios.isEmpty()) {
                if (allAudios == null) {
                    allAudios = new ArrayList<>();
                }
                String[] nameList = {"breath_bg_2.mp3", "breath_in.mp3", "breath_out.mp3",
                        "breath_tick.mp3", "breath_tick_twice.mp3", "breath_complete.mp3",
                        "breath_prev.mp3", "breath_ready.mp3"};

                for (String name : nameList) {
                    String url = "http://audio.example/getfile/audio/breath/" + name;
                    AudioInfo audioInfo = new AudioInfo(name, url);
                    Db.$().audioDao().put(audioInfo);
                    allAudios.add(audioInfo);
                }
            }
            for (AudioInfo audioInfo : allAudios) {
                // download
                if (TextUtils.isEmpty(audioInfo.getFilePath())) {
                    downloadAudio(audioInfo);
                }
            }
            subscriber.onNext(true);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {

                });

    }

    private void downloadAudio(AudioInfo audioInfo) {
        File audioDir = new File(App.ins().getCacheDir(), "breath_audio");
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        File audioFile = new File(audioDir, audioInfo.getName());

        // The path is saved before the download, so the record counts as present on the next load.
        // If a file of that name already exists in the cache, no download is made.
        audioInfo.setFilePath(audioFile.getAbsolutePath());
        Db.$().audioDao().edit(audioInfo);

        if (!audioFile.exists()) {
            try {
                audioFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            Net.$().audio().downloadAudio(audioInfo.getDownloadUrl())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(responseBody -> {
                        // 将文件保存本地
                        try (InputStream inputStream = responseBody.byteStream();
                             FileOutputStream outputStream = new FileOutputStream(audioFile)) {
                            // The response is copied in 512-byte chunks into the empty file
                            // created above, and try-with-resources closes both streams.
                            byte[] bytes = new byte[512];
                            int len;
                            while (true) {
                                len = inputStream.read(bytes);
                                if (len == -1) break;
                                outputStream.write(bytes, 0, len);
                            }
                        }
                    }, e -> {
                        // 下载失败：删掉空文件、清掉路径，下次加载时重新下载
                        e.printStackTrace();
                        audioFile.delete();
                        audioInfo.setFilePath(null);
                        Db.$().audioDao().edit(audioInfo);
                    });
        }
    }

    @UniJSMethod
    public void load() {
        initSoundPool();
        loadRaw(mUniSDKInstance.getContext());
    }

    @UniJSMethod
    public void release() {
        // Frees all loaded sounds; load must run again before any play method.
        soundPool.release();
        soundPool = null;
    }

    @UniJSMethod
    public Integer playSound(int soundID, float vol) {
        // Priority 5, loop 0 (play once) and normal rate. Returns the new stream id, or 0 if
        // playback failed.
        return soundPool.play(soundID,
                vol,
                vol,
                5, 0, 1.0f);
    }

    @UniJSMethod
    public void playBg() {
        KLog.d("背景");
        soundPool.stop(streamBg); // 保险起见，停掉再响
        // Loop -1 repeats the background until stopBg, at the volEnviron level.
        streamBg = soundPool.play(resBg,
                soundVol.volEnviron,
                soundVol.volEnviron,
                5, -1, 1.0f);
    }

    @UniJSMethod
    public void stopBg() {
        KLog.d("背景停");
        soundPool.stop(streamBg);
    }

    @UniJSMethod
    public void playBreathIn() {
        KLog.d("吸气");
        soundPool.stop(streamIn);
        // The voice cues (in, out, hold, complete, prev) use volVoice; tick, tick-twice and ready
        // use volRhythm.
        streamIn = playSound(resIn, soundVol.volVoice);
    }

    @UniJSMethod
    public void playBreathOut() {
        KLog.d("呼气");
        soundPool.stop(streamOut);
        streamOut = playSound(resOut, soundVol.volVoice);
    }

    @UniJSMethod
    public void playBreathHold() {
        KLog.d("呼气");
        soundPool.stop(streamHold);
        streamHold = playSound(resHold, soundVol.volVoice);
    }

    @UniJSMethod
    public void playBreathReady() {
        soundPool.stop(streamReady);
        streamReady = playSound(resBreathReady, soundVol.volRhythm);
    }

    @UniJSMethod
    public void playTick() {
        soundPool.stop(streamTick);
        streamTick = playSound(resTick, soundVol.volRhythm);
    }

    @UniJSMethod
    public void playTickTwice() {
        soundPool.stop(streamTickTwice);
        streamTickTwice = playSound(resTickTwice, soundVol.volRhythm);
    }

    @UniJSMethod
    public void playBreathComplete() {
        soundPool.stop(streamComplete);
        streamComplete = playSound(resBreathComplete, soundVol.volVoice);
    }

    @UniJSMethod
    public void playBreathPrev() {
        soundPool.stop(streamPrev);
        streamPrev = playSound(resBreathPrev, soundVol.volVoice);
    }

    @UniJSMethod
    public void stopBreathPrev() {
        soundPool.stop(streamPrev);
    }

    @UniJSMethod
    public void stopBreathReady() {
        soundPool.stop(streamReady);
    }

    @UniJSMethod
    public void setVol(JSONObject options) {
        // Replaces all volumes at once, and fields missing from options take SoundVol's defaults
        // of 0.9. New volumes apply only to later plays, not to streams already sounding.
        soundVol = options.toJavaObject(SoundVol.class);
        SPUtils.getInstance().put("Sound_Volume", options.toJSONString());
    }

    // 保存音量，不存数据库，而是 SP
    @UniJSMethod
    public void saveVol(JSONObject options) {
        // Same effect as setVol, including what it saves.
        soundVol = options.toJavaObject(SoundVol.class);
        SPUtils.getInstance().put("Sound_Volume", options.toJSONString());
    }

    @UniJSMethod(uiThread = false)
    public Object getVol() {
        // fastjson converts the current volumes into a JSON object for the page.
        return JSONObject.toJSON(soundVol);
    }

    private void loadVol() {
        String json = SPUtils.getInstance().getString("Sound_Volume", null);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // When nothing was saved, the defaults set at construction stay in place.
        soundVol = JSONObject.parseObject(json, SoundVol.class);
    }
}
