/*
 * Finds the name of the running process by matching this process's pid against the activity
 * manager's list of running processes, then compares that name with the package name to tell
 * whether code runs in the main process. Both methods share the public static processName as a
 * cache. isMainProcess fills the cache on demand, so callers need no set-up order.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import app.launch.DebugLog;
import app.launch.PairLog;
import app.log.McsLog;

import java.util.List;

public final class ProcessUtil2 {
    public static String processName;

    /**
     * 获取进程名称.
     *
     * @param context 上下文
     * @return 获取当前进程名称
     */
    public static String getProcessName(Context context) {
        // Once a non-empty name is cached, it is returned directly, so the system service is
        // queried only until a lookup succeeds.
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        // The package name is the fallback when the running list is null or has no entry for this
        // pid, which makes isMainProcess answer true in that case.
        String currentName = context.getPackageName();


        int mPid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processes =
                mActivityManager == null ? null : mActivityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
                if (appProcess.pid == mPid) {
                    currentName = appProcess.processName;
                    if (McsLog.isLogEnabled()) {
                        PairLog.logPair("ProcessUtil--processName:", currentName);
                    }
                    break;
                }
            }
        }

        if (!TextUtils.isEmpty(currentName)) {
            processName = currentName;
        }
        // Null becomes empty so callers never get null; an empty cache makes the next call try the
        // lookup again.
        if (processName == null) {
            processName = "";
        }

        return processName;
    }


    /**
     * 判断当前是否为主进程.
     *
     * @param context 上下文
     * @return bool
     */
    public static boolean isMainProcess(Context context) {
        if (TextUtils.isEmpty(processName)) {
            getProcessName(context);
        }
        // A secondary process declared with a ":name" suffix reports a name such as
        // "com.example:remote", which fails this equals.
        boolean ret =  context.getPackageName().equals(processName);
        if(McsLog.isLogEnabled()){
            DebugLog.logFlag("ProcessUtil--isMainProcess:",ret);
        }
        return ret;
    }
}
