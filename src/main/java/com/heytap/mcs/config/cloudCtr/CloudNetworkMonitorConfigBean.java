/*
 * Holds network-monitoring settings under the key network_monitor_config: a switch for keeping
 * channel names, how many status records to keep, how often to poll, and a version. Here version
 * is an int starting at 1 rather than a long starting at 0 as in the other beans of this package.
 * It appears only in toString, with no getter or setter.
 */
package com.heytap.mcs.config.cloudCtr;

import androidx.annotation.Keep;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

@Keep
public class CloudNetworkMonitorConfigBean {
    /** 是否缓存通道信息 缓存通道的名称 **/
    @FieldIndex(index = 1)
    boolean needStaticConnectorInfo = false;

    /** 记录网络状态的条数 **/
    @FieldIndex(index = 2)
    int networkStatusRecorderCount = 200;

    /** 获取网络监控状态的间隔，单位：毫秒 **/
    @FieldIndex(index = 3)
    int monitorNetWorkStatusIntervalTime = 1000;

    @FieldIndex(index = 4)
    int version = 1;

    public static final String CLOUD_CONFIG_CODE = "network_monitor_config";

    /**
     * Leaves every field at the initializer values declared above.
     */
    public CloudNetworkMonitorConfigBean(){
    }

    public boolean isNeedStaticConnectorInfo() {
        return needStaticConnectorInfo;
    }

    public int getNetworkStatusRecorderCount() {
        return networkStatusRecorderCount;
    }

    /**
     * The default 1000 is one second. At that rate 200 polls take 200 seconds, which is the span
     * the default record count would cover if each poll added one record.
     */
    public int getMonitorNetWorkStatusIntervalTime() {
        return monitorNetWorkStatusIntervalTime;
    }

    public void setNeedStaticConnectorInfo(boolean needStaticConnectorInfo) {
        this.needStaticConnectorInfo = needStaticConnectorInfo;
    }

    public void setNetworkStatusRecorderCount(int networkStatusRecorderCount) {
        this.networkStatusRecorderCount = networkStatusRecorderCount;
    }

    public void setMonitorNetWorkStatusIntervalTime(int monitorNetWorkStatusIntervalTime) {
        this.monitorNetWorkStatusIntervalTime = monitorNetWorkStatusIntervalTime;
    }

    @Override
    public String toString() {
        // Prints all four fields in index order, including version, which nothing else exposes.
        return "CloudNetworkMonitorConfigBean{"
                + "needStaticConnectorInfo=" + needStaticConnectorInfo
                + ", networkStatusRecorderCount=" + networkStatusRecorderCount
                + ", monitorNetWorkStatusIntervalTime=" + monitorNetWorkStatusIntervalTime
                + ", version=" + version
                + '}';
    }
}
