/*
 * Pop-frequency rule for one scene type, made of a frequency, a no-pop count and a no-pop day
 * count; all four are plain ints that default to 0.
 */
package com.heytap.mcs.liquid.config;

import androidx.annotation.Keep;

/**
 * 场景弹出频次控制
 */

@Keep
public class LiquidPopFreqCtrl {

    private int noPopCount;
    private int noPopDay;
    private int freq;
    private int sceneType;

    public int getNoPopCount() {
        return noPopCount;
    }

    public void setNoPopCount(int noPopCount) {
        this.noPopCount = noPopCount;
    }

    public int getNoPopDay() {
        return noPopDay;
    }

    public void setNoPopDay(int noPopDay) {
        this.noPopDay = noPopDay;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public int getSceneType() {
        return sceneType;
    }

    /**
     * Writes sceneType, the value that getSceneType reads back, although the setter name says
     * screen rather than scene.
     */
    public void setScreenType(int sceneType) {
        this.sceneType = sceneType;
    }
}
