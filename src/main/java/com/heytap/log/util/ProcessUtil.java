package com.heytap.log.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public final class ProcessUtil {
    private ProcessUtil() {
    }

    /**
     * The name of the process this runs in; null when the system does not list it.
     */
    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
