/*
 * Holds a time window, a sys package list and a report-scope flag under the key
 * sys_permission_report_config, with FieldIndex indexes 1 to 4. startTime and endTime start at 0,
 * sysApps starts null and allReport starts at 1, and the class relies on the implicit no-arg
 * constructor. Nothing here checks that endTime follows startTime or splits sysApps into names.
 */
package com.heytap.mcs.config.cloudCtr;

import androidx.annotation.Keep;

import com.heytap.nearx.tangramconfig.anotation.FieldIndex;

@Keep
public class CloudSystemPermissionBean {
    public static final String CLOUD_CONFIG_CODE = "sys_permission_report_config";
    @FieldIndex(index = 1)
    long startTime;
    @FieldIndex(index = 2)
    long endTime;
    /** sys相关包名
     * 格式每个包名之间各种分隔符都行，但是要保证正则能切分出来
     * **/
    @FieldIndex(index = 3)
    String sysApps;
    /** 是否需要全量上报| 1-全部上报（sys打头和过滤出来的三方的）；0-只上报sys打头的 **/
    @FieldIndex(index = 4)
    int allReport = 1;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getSysApps() {
        return sysApps;
    }

    /**
     * Returns the raw int, so values other than 0 and 1 pass through unchanged.
     */
    public int getAllReport() {
        return allReport;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSysApps(String sysApps) {
        this.sysApps = sysApps;
    }

    public void setAllReport(int allReport) {
        this.allReport = allReport;
    }

    @Override
    public String toString() {
        // Prints the four fields in index order.
        return "CloudSystemPermissionBean{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", sysApps='" + sysApps +
                ", allReport='" + allReport + '\'' +
                '}';
    }
}
