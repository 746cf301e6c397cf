/*
 * Keeps system-permission statistics settings in one named MMKV store through a shared instance:
 * start and end times, the last query time, a report-all flag and a list of system app names. Each
 * getter reads straight from the store with a fixed default instead of caching the value in a
 * field.
 */
package app.notification.stat;

import android.text.TextUtils;

import com.heytap.mcs.taldalor.mmkv.MmkvWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SystemPermissionMmkvManager extends MmkvWrapper {
    public static final String TAG = "SystemPermissionMMKVManager";
    public static final String MMKV_NAME = "mmkv_com.heytap.mcs.system.permission";
    public static final String START_TIME_KEY = "start_time";
    public static final String END_TIME_KEY = "end_time";
    public static final String SYS_APPS_KEY = "sys_apps";
    public static final String REPORT_ALL_PERMISSION_KEY = "report_all_permission";
    public static final String LAST_QUERY_TIME_KEY = "last_query_sys_per_statistic_time";
    public static final String SEPARATOR = ";";

    public SystemPermissionMmkvManager() {
        // 2: multi-process mode
        super(MMKV_NAME, 2);
    }

    /**
     * INSTANCE is created when InstanceHolder is first initialised, and JVM class initialisation
     * runs that only once.
     */
    public static SystemPermissionMmkvManager getInstance() {
        return SystemPermissionMmkvManager.InstanceHolder.getInstance();
    }

    /**
     * The time getters return 0 when their key has never been written.
     */
    public long getEndTime() {
        return getLongData(END_TIME_KEY, 0);
    }

    public long getStartTime() {
        return getLongData(START_TIME_KEY, 0);
    }

    public long getLastQuerySysPerStatisticTime() {
        return getLongData(LAST_QUERY_TIME_KEY, 0);
    }

    /**
     * Defaults to 1 when unset, unlike the time values.
     */
    public int getReportAllPermission() {
        return getIntData(REPORT_ALL_PERMISSION_KEY, 1);
    }

    /**
     * Splits on ';': null or empty gives an empty list, "a" gives [a], and "a;b" or "a;b;" gives
     * [a, b], because split drops trailing empty parts, while ";a" keeps a leading empty string.
     * Each call returns a new list.
     */
    public List<String> getSysApps() {
        String sysApps = getStringData(SYS_APPS_KEY, "");
        List<String> sysAPPsList = new ArrayList<>();
        if (sysApps != null && !sysApps.isEmpty() && !TextUtils.isEmpty(sysApps)) {
            if (sysApps.contains(SEPARATOR)) {
                String[] split = sysApps.split(SEPARATOR);
                sysAPPsList = new ArrayList<>(Arrays.asList(split));
            } else {
                sysAPPsList.add(sysApps);
            }
        }
        return sysAPPsList;
    }

    public void setEndTime(long endTime) {
        setLongData(END_TIME_KEY, endTime);
    }

    public void setStartTime(long startTime) {
        setLongData(START_TIME_KEY, startTime);
    }

    public void setReportAllPermission(int reportAllPermission) {
        setIntData(REPORT_ALL_PERMISSION_KEY, reportAllPermission);
    }

    /**
     * The string is stored as given, so getSysApps yields separate names only if they were joined
     * with ';'.
     */
    public void setSysApps(String sysApps) {
        setStringData(SYS_APPS_KEY, sysApps);
    }

    public void setLastQuerySysPerStatisticTime(long lastQuerySysPerStatisticTime) {
        setLongData(LAST_QUERY_TIME_KEY, lastQuerySysPerStatisticTime);
    }

    public static class InstanceHolder {
        public static final SystemPermissionMmkvManager INSTANCE = new SystemPermissionMmkvManager();

        public static SystemPermissionMmkvManager getInstance() {
            return INSTANCE;
        }
    }
}
