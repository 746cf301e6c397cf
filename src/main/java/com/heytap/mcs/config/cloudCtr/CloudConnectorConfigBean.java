/*
 * Holds three boolean switches for config code connector_config, each tagged with a FieldIndex
 * position from the tangramconfig annotations. All three start as false until a setter or the
 * config layer assigns them. CloudConnectorConfigProvider names this bean as its observed type.
 */
package com.heytap.mcs.config.cloudCtr;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

public class CloudConnectorConfigBean {
    /**
     * Indices 1, 2 and 3 are distinct across the three fields, so keep each index unique when
     * adding or reordering fields.
     */
    @FieldIndex(index = 1)
    boolean chipProxyHeartBeatSwitcherOS15 = false;//芯片链路保活

    @FieldIndex(index = 2)
    boolean intelligentHeartBeatSwitcherOS15 = false;//芯片智能心跳

    @FieldIndex(index = 3)
    boolean isDeepSleepDetectorOpened = false;//是否开启息屏保活开关

    /**
     * CloudConnectorConfigProvider's Config annotation reads this constant, so changing the value
     * changes which config code that provider is bound to.
     */
    public static final String CONFIG_CODE = "connector_config";

    public boolean isChipProxyHeartBeatSwitcherOS15() {
        return this.chipProxyHeartBeatSwitcherOS15;
    }

    public boolean isDeepSleepDetectorOpened() {
        return this.isDeepSleepDetectorOpened;
    }

    public boolean isIntelligentHeartBeatSwitcherOS15() {
        return this.intelligentHeartBeatSwitcherOS15;
    }


    public void setChipProxyHeartBeatSwitcherOS15(boolean chipProxyHeartBeatSwitcherOS15) {
        this.chipProxyHeartBeatSwitcherOS15 = chipProxyHeartBeatSwitcherOS15;
    }

    public void setDeepSleepDetectorOpened(boolean isDeepSleepDetectorOpened) {
        this.isDeepSleepDetectorOpened = isDeepSleepDetectorOpened;
    }

    public void setIntelligentHeartBeatSwitcherOS15(boolean intelligentHeartBeatSwitcherOS15) {
        this.intelligentHeartBeatSwitcherOS15 = intelligentHeartBeatSwitcherOS15;
    }


    /**
     * Renders name:value pairs for all three switches in declaration order, with a comma and
     * newline between them.
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("CloudConnectorConfigBean:{\n");
        str.append("chipProxyHeartBeatSwitcherOS15:");
        str.append(chipProxyHeartBeatSwitcherOS15);
        str.append(", \n");
        str.append("intelligentHeartBeatSwitcherOS15:");
        str.append(intelligentHeartBeatSwitcherOS15);
        str.append("}");

        str.append(", \n");
        str.append("isDeepSleepDetectorOpened:");
        str.append(isDeepSleepDetectorOpened);
        str.append("}");
        return str.toString();
    }

}
