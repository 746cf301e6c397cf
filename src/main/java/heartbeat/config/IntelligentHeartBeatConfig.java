/*
 * Holds the switches and tuning numbers for intelligent heartbeat as a plain mutable object with
 * defaults. Values are read and written through getters and setters, and toString renders them for
 * logs. Fields are public, so code may also set them directly. Only
 * setHasIntelligentHeartBeatOpened adds a side effect, a debug log of the new value. No setter
 * checks its input, so zero, negative or any other int is stored as given.
 */
package heartbeat.config;

import app.log.McsLog;
import app.notification.LogHelper;

import text.BeanStringFormatter;

/**
 * 智能心跳配置类
 * 管理智能心跳功能的相关配置参数
 */
public class IntelligentHeartBeatConfig {

    // 基础配置字段
    public boolean hasIntelligentHeartBeatOpened = false;          // 智能心跳开关状态
    /**
     * Of the four switches, only useExperiment starts true; the rest start false under either
     * constructor.
     */
    public boolean modemHeartbeatSwitch = false;                   // 调制解调器心跳开关
    public boolean useExperiment = true;                           // 是否使用实验性功能
    public boolean offScreenHasIntelligentHeartBeatOpened = false; // 灭屏智能心跳开关状态

    // 心跳参数配置
    public int intelligentHeartBeatStep = -10;              // 智能心跳步长
    /**
     * Interval defaults are initial 300 and last 150; this class only stores them and fixes no
     * unit.
     */
    public int initHeartBeatInterval = 300;                        // 初始心跳间隔
    public int lastHeartBeatInterval = 150;                     // 最后心跳间隔
    /**
     * Defaults to 2 and is stored and returned as set, with no lower bound.
     */
    public int heartBeatStableStatusSuccessCount = 2;            // 稳定心跳成功次数
    /**
     * Tag passed to LogHelper.logFlag by the one setter that logs.
     */
    public static final String logTag = "a"; // 日志标签

    /**
     * Keeps every default, including a step of -10.
     */
    public IntelligentHeartBeatConfig() {
    }

    /**
     * 构造方法
     * @param intelligentHeartBeatStep 智能心跳步长
     */
    public IntelligentHeartBeatConfig(int intelligentHeartBeatStep) {
        // Only the step comes from the argument; the intervals and count keep 300, 150 and 2, and
        // every switch keeps its default.
        this.intelligentHeartBeatStep = intelligentHeartBeatStep;
    }

    /**
     * 获取稳定心跳成功次数
     * @return 稳定心跳成功次数
     */
    public int getHeartBeatStableStatusSuccessCount() {
        return this.heartBeatStableStatusSuccessCount;
    }

    /**
     * 获取初始心跳间隔
     * @return 初始心跳间隔
     */
    public int getInitHeartBeatInterval() {
        return this.initHeartBeatInterval;
    }

    /**
     * 获取智能心跳步长
     * @return 智能心跳步长
     */
    public int getIntelligentHeartBeatStep() {
        return this.intelligentHeartBeatStep;
    }

    /**
     * 获取最后心跳间隔
     * @return 最后心跳间隔
     */
    public int getLastHeartBeatInterval() {
        return this.lastHeartBeatInterval;
    }

    /**
     * 检查灭屏智能心跳是否开启
     * @return 灭屏智能心跳开关状态
     */
    public boolean isOffScreenHasIntelligentHeartBeatOpened() {
        return this.offScreenHasIntelligentHeartBeatOpened;
    }

    /**
     * 检查智能心跳是否开启
     * @return 智能心跳开关状态
     */
    public boolean isHasIntelligentHeartBeatOpened() {
        return this.hasIntelligentHeartBeatOpened;
    }

    /**
     * 检查调制解调器心跳是否开启
     * @return 调制解调器心跳开关状态
     */
    public boolean isModemHeartbeatSwitch() {
        return this.modemHeartbeatSwitch;
    }

    /**
     * 检查是否使用实验性功能
     * @return 是否使用实验性功能
     */
    public boolean isUseExperiment() {
        return this.useExperiment;
    }

    /**
     * 设置智能心跳开关状态
     * @param open 是否开启
     */
    public void setHasIntelligentHeartBeatOpened(boolean open) {
        // The log call is skipped unless logging is on, but the field is set either way; writing
        // the public field directly bypasses this log.
        if (McsLog.isLogEnabled()) {
            LogHelper.logFlag("setHasIntelligentHeartBeatOpened -- ", open, logTag);
        }

        this.hasIntelligentHeartBeatOpened = open;
    }

    /**
     * 设置稳定心跳成功次数
     * @param count 成功次数
     */
    public void setHeartBeatStableStatusSuccessCount(int count) {
        // Setters from here on store the argument unchanged, e.g. setInitHeartBeatInterval(0)
        // leaves an interval of 0 for whatever reads it.
        this.heartBeatStableStatusSuccessCount = count;
    }

    /**
     * 设置初始心跳间隔
     * @param interval 时间间隔
     */
    public void setInitHeartBeatInterval(int interval) {
        this.initHeartBeatInterval = interval;
    }

    /**
     * 设置智能心跳步长
     * @param step 步长
     */
    public void setIntelligentHeartBeatStep(int step) {
        this.intelligentHeartBeatStep = step;
    }

    /**
     * 设置最后心跳间隔
     * @param interval 时间间隔
     */
    public void setLastHeartBeatInterval(int interval) {
        this.lastHeartBeatInterval = interval;
    }

    /**
     * 设置调制解调器心跳开关
     * @param switchState 开关状态
     */
    public void setModemHeartbeatSwitch(boolean switchState) {
        this.modemHeartbeatSwitch = switchState;
    }

    /**
     * 设置灭屏智能心跳开关状态
     * @param open 是否开启
     */
    public void setOffScreenHasIntelligentHeartBeatOpened(boolean open) {
        this.offScreenHasIntelligentHeartBeatOpened = open;
    }

    /**
     * 设置是否使用实验性功能
     * @param useExperiment 是否使用
     */
    public void setUseExperiment(boolean useExperiment) {
        this.useExperiment = useExperiment;
    }

    @Override
    public String toString() {
        // Appends each field as "name : value", tab-separated in declaration order. The builder,
        // the count and the closing text then go to BeanStringFormatter.appendAndBuild, whose
        // result is returned.
        return BeanStringFormatter.appendAndBuild(
            new StringBuilder("IntelligentHeartBeatConfigBean{\nhasIntelligentHeartBeatOpened : ")
                .append(this.hasIntelligentHeartBeatOpened)
                .append("\tmodemHeartbeatSwitch : ").append(this.modemHeartbeatSwitch)
                .append("\tuseExperiment : ").append(this.useExperiment)
                .append("\toffScreenHasIntelligentHeartBeatOpened : ").append(this.offScreenHasIntelligentHeartBeatOpened)
                .append("\tintelligentHeartBeatStep : ").append(this.intelligentHeartBeatStep)
                .append("\tinitHeartBeatInterval : ").append(this.initHeartBeatInterval)
                .append("\tlastHeartBeatInterval : ").append(this.lastHeartBeatInterval)
                .append("\theartBeatStableStatusSuccessCount : "),
            this.heartBeatStableStatusSuccessCount,
            "\t\n}"
        );
    }
}
