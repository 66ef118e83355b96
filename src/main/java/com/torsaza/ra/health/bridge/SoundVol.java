/*
 * Holds the breathing-exercise volume levels as a bean that fastjson fills from the page's options
 * and writes back as JSON, with every level defaulting to 0.9. SoundModule plays voice cues at
 * volVoice, rhythm cues at volRhythm and the background at volEnviron.
 */
package com.torsaza.ra.health.bridge;

public class SoundVol {
    public float volPrev = 0.9f;      // 准备
    public float volBg = 0.9f;        // 音乐
    public float volBreath = 0.9f;    // 吸/呼
    public float volTick = 0.9f;      // 滴答声
    public float volFinish = 0.9f;    // 一轮完成
    /**
     * These values go straight to SoundPool.play, whose volumes run from 0.0 (silent) to 1.0
     * (full).
     */
    public float volVoice = 0.9f;    // 语音
    public float volRhythm = 0.9f;    // 节奏
    public float volEnviron = 0.9f;      // 环境音

    public float getVolPrev() {
        return volPrev;
    }

    public void setVolPrev(float volPrev) {
        this.volPrev = volPrev;
    }

    public float getVolBg() {
        return volBg;
    }

    public void setVolBg(float volBg) {
        this.volBg = volBg;
    }

    public float getVolBreath() {
        return volBreath;
    }

    public void setVolBreath(float volBreath) {
        this.volBreath = volBreath;
    }

    public float getVolTick() {
        return volTick;
    }

    public void setVolTick(float volTick) {
        this.volTick = volTick;
    }

    public float getVolFinish() {
        return volFinish;
    }

    public void setVolFinish(float volFinish) {
        this.volFinish = volFinish;
    }

    public float getVolVoice() {
        return volVoice;
    }

    public void setVolVoice(float volVoice) {
        this.volVoice = volVoice;
    }

    public float getVolRhythm() {
        return volRhythm;
    }

    public void setVolRhythm(float volRhythm) {
        this.volRhythm = volRhythm;
    }

    public float getVolEnviron() {
        return volEnviron;
    }

    public void setVolEnviron(float volEnviron) {
        this.volEnviron = volEnviron;
    }
}
