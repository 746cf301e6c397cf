/*
 * Holds app-exit reporting limits plus separate cold- and hot-launch switches under the key
 * device_event_config_2, with FieldIndex indexes 1 to 7. Only getters are public, so outside code
 * can only read the values, while package code can assign the fields directly.
 */
package com.heytap.mcs.config.cloudCtr;

import androidx.annotation.Keep;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

@Keep
public class CloudDeviceEventConfigBean2 {
    public static final String CLOUD_CONFIG_CODE = "device_event_config_2";
    @FieldIndex(index = 1)
    long version;

    /** 每日App退出上报最大次数 **/
    @FieldIndex(index = 2)
    int dayAppExitFrequency = 20;
    /** 单次App退出间隔下限  单位min **/
    @FieldIndex(index = 3)
    int appExitFrequencyGapMin =  1;
    /** 是否允许上报App退出 - 是否上报 **/
    @FieldIndex(index = 4)
    boolean appExitEventSwitch = false;
    /** 单次App退出上报，白名单最大列表数目 **/
    @FieldIndex(index = 5)
    int appExitWhiteNumberLimit = 100;

    /** app冷启动 - 是否上报 **/
    @FieldIndex(index = 6)
    boolean appColdLaunchSwitch = true;

    /** app热启动 - 是否上报 **/
    @FieldIndex(index = 7)
    boolean appHotLaunchSwitch = true;

    /**
     * Leaves version at 0 and every other field at its initializer.
     */
    public CloudDeviceEventConfigBean2(){
    }


    /**
     * Lists all seven fields in index order as name=value pairs.
     */
    @Override
    public String toString() {
        return "CloudDtCityConfigBean2{"
                + "version=" + version
                + "dayAppExitFrequency=" + dayAppExitFrequency
                + "appExitFrequencyGapMin=" + appExitFrequencyGapMin
                + "appExitEventSwitch=" + appExitEventSwitch
                + "appExitWhiteNumberLimit=" + appExitWhiteNumberLimit
                + "appColdLaunchSwitch=" + appColdLaunchSwitch
                + "appHotLaunchSwitch=" + appHotLaunchSwitch
                + "'}";
    }

    public long getVersion() {
        return version;
    }

    public int getDayAppExitFrequency() {
        return dayAppExitFrequency;
    }

    public int getAppExitFrequencyGapMin() {
        return appExitFrequencyGapMin;
    }

    public boolean isAppExitEventSwitch() {
        return appExitEventSwitch;
    }

    public int getAppExitWhiteNumberLimit() {
        return appExitWhiteNumberLimit;
    }

    /**
     * Both launch switches default to true, while appExitEventSwitch starts false.
     */
    public boolean isAppColdLaunchSwitch() {
        return appColdLaunchSwitch;
    }

    public boolean isAppHotLaunchSwitch() {
        return appHotLaunchSwitch;
    }
}
