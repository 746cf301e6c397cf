/*
 * Groups the global linkage config: a per-scene list of pop frequency rules, a global frequency
 * count and the list of app entries.
 */
package com.heytap.mcs.liquid.config;

import androidx.annotation.Keep;

import java.util.List;

/**
 * 联动全局配置
 */
@Keep
public class LiquidConfigInfo {

    /**
     * Declares two mode values, 1 and 2, as constants inside an annotation type.
     */
    public static @interface ConfigMode {
        int MODE_ONE = 1;
        int MODE_TWO = 2;
    }

    /**
     * 场景弹出频次控制
     */
    private List<LiquidPopFreqCtrl> popFreqCtrl;


    /**
     * 全局频次
     */
    private int globalFreq;


    private List<LiquidAppInfo> apps;

    /**
     * Keeps the given lists by reference, not as copies; the no-argument constructor leaves both
     * lists null and globalFreq at 0.
     */
    public LiquidConfigInfo(List<LiquidPopFreqCtrl> popFreqCtrl, int globalFreq, List<LiquidAppInfo> apps) {
        this.popFreqCtrl = popFreqCtrl;
        this.globalFreq = globalFreq;
        this.apps = apps;
    }

    public LiquidConfigInfo() {
    }

    public List<LiquidAppInfo> getApps() {
        return apps;
    }

    public void setApps(List<LiquidAppInfo> apps) {
        this.apps = apps;
    }

    public int getGlobalFreq() {
        return globalFreq;
    }

    public void setGlobalFreq(int globalFreq) {
        this.globalFreq = globalFreq;
    }

    public List<LiquidPopFreqCtrl> getPopFreqCtrl() {
        return popFreqCtrl;
    }

    public void setPopFreqCtrl(List<LiquidPopFreqCtrl> popFreqCtrl) {
        this.popFreqCtrl = popFreqCtrl;
    }
}
